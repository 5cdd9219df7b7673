package com.tridium.eibnetIp;

import com.tridium.basicdriver.util.BBasicPollScheduler;
import com.tridium.eibnetIp.job.BKnxDiscoverDevicesJob;
import com.tridium.eibnetIp.stack.BEibnetIpLinkLayer;
import com.tridium.eibnetIp.stack.BEibnetIpTunnelLayer;
import com.tridium.eibnetIp.util.BEibnetWorker;

import javax.baja.driver.loadable.BLoadableNetwork;
import javax.baja.driver.point.BTuningPolicyMap;
import javax.baja.driver.util.BPollScheduler;
import javax.baja.license.Feature;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIService;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;
import javax.baja.util.IFuture;
import javax.baja.util.Lexicon;

/**
 * Eibnet/IP is Eib (Instabus, or KNX) over ethernet.
 * This object manages the knxnetIP stuff.
 *
 */
public class BEibnetIpNetwork
  extends BLoadableNetwork
  implements EibnetConst, BIService
{

  /*-
  class BEibnetIpNetwork
  {
    properties
    {
        worker: BEibnetWorker
          flags { hidden }
          default { new BEibnetWorker("EibWrk") }

        writeWorker : BEibnetWorker
          flags { hidden }
          default {new BEibnetWorker("EibWWk")}

        tuningPolicies : BTuningPolicyMap
          default {[new BTuningPolicyMap()]}
          
        pollScheduler: BPollScheduler
          default {[new BBasicPollScheduler]}

        interMessageDelay: BRelTime
          facets {["showMilliseconds": BBoolean.TRUE]} 
          default {[BRelTime.makeSeconds(0)]}
          
        linkLayer : BEibnetIpLinkLayer default { new BEibnetIpLinkLayer() }
          
        tunnelLayer : BEibnetIpTunnelLayer default { new BEibnetIpTunnelLayer() }
        
     }

    actions 
    {
      submitDeviceDiscoveryJob() flags { hidden } 
      disconnectAll()
    }
  }
  -*/

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

   /*+ 
worker : BEibnetWorker
          flags { hidden }
          default { new BEibnetWorker("EibWrk") }
worker */

   public static final Property worker = newProperty(Flags.HIDDEN, new BEibnetWorker("EibWrk"), null);
   public BEibnetWorker getWorker() { return (BEibnetWorker)get(worker); }
   public void setWorker(BEibnetWorker v) { set(worker,v, null); }

  /*+ 
writeWorker : BEibnetWorker
          flags { hidden }
          default {new BEibnetWorker("EibWWk")}
writeWorker  */

   public static final Property writeWorker = newProperty(Flags.HIDDEN, new BEibnetWorker("EibWWk"), null);
   public BEibnetWorker getWriteWorker() { return (BEibnetWorker)get(writeWorker); }
   public void setWriteWorker(BEibnetWorker v) { set(writeWorker,v, null); }

  /*+ 
tuningPolicies : BTuningPolicyMap
          default {[new BTuningPolicyMap()]}
tuningPolicies  */

   public static final Property tuningPolicies = newProperty(0, new BTuningPolicyMap(), null);
   public BTuningPolicyMap getTuningPolicies() { return (BTuningPolicyMap)get(tuningPolicies); }
   public void setTuningPolicies(BTuningPolicyMap v) { set(tuningPolicies,v, null); }

  /*+ 
pollScheduler : BPollScheduler
          default {[new BBasicPollScheduler]}
pollScheduler  */

   public static final Property pollScheduler = newProperty(0, new BBasicPollScheduler(), null);
   public BPollScheduler getPollScheduler() { return (BPollScheduler)get(pollScheduler); }
   public void setPollScheduler(BPollScheduler v) { set(pollScheduler,v, null); }

  /*+ 
interMessageDelay : BRelTime
          facets {["showMilliseconds": BBoolean.TRUE]} 
          default {[BRelTime.makeSeconds(0)]}
          
interMessageDelay  */

   public static final Property interMessageDelay = newProperty(0, BRelTime.makeSeconds(0),
       BFacets.make("showMilliseconds", BBoolean.TRUE));
   public BRelTime getInterMessageDelay() { return (BRelTime)get(interMessageDelay); }
   public void setInterMessageDelay(BRelTime v) { set(interMessageDelay,v, null); }

  /*+ 
linkLayer : BEibnetIpLinkLayer default { new BEibnetIpLinkLayer() }
          
linkLayer  */

   public static final Property linkLayer = newProperty(0, new BEibnetIpLinkLayer(), null);
   public BEibnetIpLinkLayer getLinkLayer() { return (BEibnetIpLinkLayer)get(linkLayer); }
   public void setLinkLayer(BEibnetIpLinkLayer v) { set(linkLayer,v, null); }

  /*+ 
tunnelLayer : BEibnetIpTunnelLayer default { new BEibnetIpTunnelLayer() }
          
tunnelLayer  */

   public static final Property tunnelLayer = newProperty(0, new BEibnetIpTunnelLayer(), null);
   public BEibnetIpTunnelLayer getTunnelLayer() { return (BEibnetIpTunnelLayer)get(tunnelLayer); }
   public void setTunnelLayer(BEibnetIpTunnelLayer v) { set(tunnelLayer,v, null); }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  /*+ 
submitDeviceDiscoveryJob() flags { hidden } 
  
    submitDeviceDiscoveryJob  */

   public BOrd submitDeviceDiscoveryJob() { return (BOrd)invoke(submitDeviceDiscoveryJob, null, null); }
   public static final Action submitDeviceDiscoveryJob = newAction(Flags.HIDDEN, null);

  /*+ 
disconnectAll()
  
    disconnectAll  */

   public void disconnectAll() { invoke(disconnectAll, null, null); }
   public static final Action disconnectAll = newAction(0, null);

 public Type getType() { return TYPE; }
 public static final Type TYPE = Sys.loadType(BEibnetIpNetwork.class);

 /**
  * Ping, upload and download are hidden from the UI. The monitor pings every 5 seconds and waits 2
  * minutes after startup before raising alarms.
  */
 public BEibnetIpNetwork()
  {
    setFlags(ping, Flags.HIDDEN);
    setFlags(upload, Flags.HIDDEN);
    setFlags(download, Flags.HIDDEN);
    getMonitor().setPingFrequency(BRelTime.makeSeconds(5));
    getMonitor().setStartupAlarmDelay(BRelTime.makeMinutes(2));
  }

////////////////////////////////////////////////////////////////
// Service
////////////////////////////////////////////////////////////////

  /**
   * Service Types handled by this Class
   */
  public Type[] getServiceTypes()
  {
    return serviceTypes;
  }

  /**
   * Set Eibnet service
   */
  public final void serviceStarted()
  {
    // Keeps a static reference so eibnet() can still find the network when Sys.getStation()
    // returns null.
    eibnetService = this;
  }

  /**
   * Unset knxnet service
   */
  public final void serviceStopped()
  {
    eibnetService = null;
  }

  @Override
  public void started() throws Exception
  {
    try
    {
      super.started();
      // Only one network may run per station. If another instance holds the service registration,
      // this one is put in config fault and start fails. If no registration exists, only an error
      // is logged and the network keeps running.
      if( Sys.getService(TYPE) != this )
      {
        configFail(lex.get(TYPE.getTypeName() + ".duplicateNetwork"));
        throw new IllegalStateException("Only one EibnetIpNetwork allowed per station!");
      }
    }
    catch (ServiceNotFoundException e)
    {
      log.error("EibnetIpNetwork not registered as a service!");
    }
  }

  @Override
  public void changed(Property property, Context context)
  {
    super.changed(property, context);
    // Edits made while the network is stopped are ignored. Only a running network reacts here.
    if( !isRunning() ) return;

    // Disabling a running network drops every device connection. Re-enabling does not reconnect
    // anything here.
    if (property == enabled)
      if(!getEnabled())   // We were disabled
        disconnectAll();
  }
       
  @Override
  public Type getDeviceType() {return BEibnetIpDevice.TYPE;}


  @Override
  public Type getDeviceFolderType() { return BEibnetIpDeviceFolder.TYPE; }

  @Override
  public final Feature getLicenseFeature() 
  { 
    return Sys.getLicenseManager().getFeature("tridium","eibnetIp"); 
  }

  public IFuture postAsync(Runnable runnable)
  {
    // General async work goes to the worker queue. Writes use postWrite and their own writeWorker
    // queue, separate from this one.
    return getWorker().post(runnable);
  }

  public IFuture postWrite(Runnable runnable)
  {
    return getWriteWorker().post(runnable);
  }

  public BEibnetIpDevice[] getDeviceList()
  {
    return (BEibnetIpDevice[])getChildren(BEibnetIpDevice.class);
  }   

  /**
   * Convenience Method for finding the Eibnet network with error checking.
   */
  public static final BEibnetIpNetwork eibnet()
  {
    try
    {
      // With no station, returns whatever serviceStarted last stored, which may be null. Otherwise
      // it asks the service registry.
      if( Sys.getStation() == null )
        return eibnetService;

      return (BEibnetIpNetwork)Sys.getService(TYPE);
    }
    catch (ServiceNotFoundException e)
    { log.error("Unable to locate Eibnet Service!", e); }
    // Callers get null, not an exception, when no network is registered.
    return null;
  }

///////////////////////////////////////////////////////////////////////////
// Action Implementations
///////////////////////////////////////////////////////////////////////////

  /**
   <p>
   This method simply creates and spawns a job to do the discovery task 
   in parallel.  It returns immediately
   </p>
   @return the ord to the submitted job.
   */
  public BOrd doSubmitDeviceDiscoveryJob(Context cx)  
  {
    BKnxDiscoverDevicesJob job = new BKnxDiscoverDevicesJob(this);
    // Returns as soon as the job is submitted, and the job runs on its own. The ord lets the
    // caller track it.
    return job.submit(cx);
  }

  public void doDisconnectAll()
  {
    // getChildren returns direct children only, so devices inside device folders are
    // disconnected through disconnectFolders below.
    BEibnetIpDevice[] devices = getDeviceList();
    
    // Each doDisconnect runs on the calling thread, one device after another.
    for(int i=0;i<devices.length;i++)
      devices[i].doDisconnect();
    
    disconnectFolders(this);
  }

  /** Disconnects the devices in the device folders under parent, at any depth. */
  private void disconnectFolders(BComponent parent)
  {
    BEibnetIpDeviceFolder[] folders = (BEibnetIpDeviceFolder[])parent.getChildren(BEibnetIpDeviceFolder.class);
    for(int i=0;i<folders.length;i++)
    {
      BEibnetIpDevice[] devices = (BEibnetIpDevice[])folders[i].getChildren(BEibnetIpDevice.class);
      for(int j=0;j<devices.length;j++)
        devices[j].doDisconnect();
      disconnectFolders(folders[i]);
    }
  }
  
////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private static Type[] serviceTypes = { BEibnetIpNetwork.TYPE };
  private static BEibnetIpNetwork eibnetService = null;
  
  protected static final Log log = Log.getLog("eibnetIp");
  private static Lexicon lex = Lexicon.make(BEibnetIpNetwork.class);

  static
  {
    // Loads the default unit database when this class is first loaded.
    UnitDatabase.getDefault();
  }
  
}
