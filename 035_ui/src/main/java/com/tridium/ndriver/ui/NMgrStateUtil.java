package com.tridium.ndriver.ui;

import java.util.Hashtable;

import javax.baja.naming.BOrd;
import javax.baja.sys.BajaException;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.workbench.mgr.BAbstractManager;

/**
 * NMgrStateUtil saves and restores job state for managers.
 *
 */
public class NMgrStateUtil
{
  /**
   * Save the job state from the manager of the discovered objects, internally
   * keyed using the correct discovery host for that manager.  Use restoreState
   * to restore the job state.
   * 
   * @param mgr the manager using the job state
   */
  public static void saveState(BAbstractManager mgr)
  {
    // Any missing link (no learn, no job, or a job without a component space) means there is
    // nothing to save. The method returns quietly.
    if(mgr == null || mgr.getLearn() == null || mgr.getLearn().getJob() == null || mgr.getLearn().getJob().getComponentSpace() == null)
      return;
      
    saveState(NMgrUtil.findDiscoveryHost(mgr), mgr.getLearn().getJob().getNavOrd());
  }
  
  /**
   * Save the ord to a job given a discovery host.  Use restoreState
   * to this ord at a later time.
   * 
   * @param mgrHashKey a discovery host
   * @param navOrdOfLastLearn the ord to the last learn job
   */
  protected static void saveState(Object mgrHashKey, BOrd navOrdOfLastLearn)
  {
    if(mgrHashKey == null || navOrdOfLastLearn == null)
      return;
      
    // One ord is kept per discovery host. Saving again for the same host replaces the earlier ord.
    // Hashtable rejects null keys and values, hence the check above.
    jobTable.put(mgrHashKey, navOrdOfLastLearn);
  }
  
  /**
   * Attempt to restore the state of the manager, internally
   * keyed using the correct discovery host for that manager.
   * 
   * @param mgr the manager
   */
  public static void restoreState(BAbstractManager mgr)
  {
    if(mgr == null || mgr.getLearn() == null)
      return;
      
    // A host with no saved ord yields null, which the overload treats as nothing to restore.
    restoreState(mgr, (BOrd)jobTable.get(NMgrUtil.findDiscoveryHost(mgr)));
  }
  
  /**
   * Attempt to restore the state of a manager given a job ord.
   * 
   * @param mgr the manager
   * @param navOrdOfLastLearn the ord to the last learn job
   */
  protected static void restoreState(BAbstractManager mgr, BOrd navOrdOfLastLearn)
  {
    try
    {
      // mgr is not null-checked here. A null manager raises NullPointerException, which the last
      // catch wraps.
      if(navOrdOfLastLearn == null || mgr.getLearn() == null)
        return;
      
      mgr.getLearn().setJob(navOrdOfLastLearn);
    }
    catch(BajaException be)
    {
      // An ord that no longer resolves is reported as an expired job, and the manager keeps its
      // current state.
      System.out.println(NMgrUtil.LEX.get("mgrJobExpired"));
    }
    catch(BajaRuntimeException bre)
    {
      System.out.println(NMgrUtil.LEX.get("mgrJobExpired"));
    }
    catch(Exception e)
    {
      throw new BajaRuntimeException(e);
    }
  }
  
  /**
   * This table is shared by all managers for the life of the class. Entries are never removed
   * here.
   */
  protected static Hashtable jobTable = new Hashtable();
 
}
