package com.tridium.platform;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.baja.agent.AgentList;
import javax.baja.file.BajaFileUtil;
import javax.baja.io.ValueDocEncoder;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BPlatformService
 */
@NiagaraType
@NiagaraProperty( name = "platformServiceDescription", type = "String", flags = 1, defaultValue = "unknown")
@NiagaraActions({
  @NiagaraAction(name="poll",flags=2048),
  @NiagaraAction(name="checkPropertiesLoaded",flags=4),
  @NiagaraAction(name="savePlatformServiceProperties",flags=4)
})
public abstract class BPlatformService extends BComponent
  implements BIService
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "platformServiceDescription"

  /**
   * Slot for the <code>platformServiceDescription</code> property.
   * @see #getPlatformServiceDescription
   * @see #setPlatformServiceDescription
   */
  public static final Property platformServiceDescription = newProperty(1, "unknown", null);

  /**
   * Get the <code>platformServiceDescription</code> property.
   * @see #platformServiceDescription
   */
  public String getPlatformServiceDescription() { return getString(platformServiceDescription); }

  /**
   * Set the <code>platformServiceDescription</code> property.
   * @see #platformServiceDescription
   */
  public void setPlatformServiceDescription(String v) { setString(platformServiceDescription, v, null); }

  //endregion Property "platformServiceDescription"

  //region Action "poll"

  /**
   * Slot for the <code>poll</code> action.
   * @see #poll()
   */
  public static final Action poll = newAction(2048, null);

  /**
   * Invoke the <code>poll</code> action.
   * @see #poll
   */
  public void poll() { invoke(poll, null, null); }

  //endregion Action "poll"

  //region Action "checkPropertiesLoaded"

  /**
   * Slot for the <code>checkPropertiesLoaded</code> action.
   * @see #checkPropertiesLoaded()
   */
  public static final Action checkPropertiesLoaded = newAction(4, null);

  /**
   * Invoke the <code>checkPropertiesLoaded</code> action.
   * @see #checkPropertiesLoaded
   */
  public void checkPropertiesLoaded() { invoke(checkPropertiesLoaded, null, null); }

  //endregion Action "checkPropertiesLoaded"

  //region Action "savePlatformServiceProperties"

  /**
   * Slot for the <code>savePlatformServiceProperties</code> action.
   * @see #savePlatformServiceProperties()
   */
  public static final Action savePlatformServiceProperties = newAction(4, null);

  /**
   * Invoke the <code>savePlatformServiceProperties</code> action.
   * @see #savePlatformServiceProperties
   */
  public void savePlatformServiceProperties() { invoke(savePlatformServiceProperties, null, null); }

  //endregion Action "savePlatformServiceProperties"

  //region Type

  @Override
  public Type 
  getType() 
  { 
    return TYPE; 
  }
  
  /** Type for this class. */
  public static final Type TYPE = Sys.loadType(BPlatformService.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  public boolean isProxy() { return isProxy; }
  
  /**
   * Return true if this platform service is valid for the platform 
   * we're running on.  Default impl returns false.
   */
  public boolean isValidPlatform() { return false; }
  
  // A null feature makes initPlatform add the service without a license check.
  public String getLicenseFeature() { return null; }
  public String getLicenseVendor() { return "Tridium"; }
  
  // initPlatform uses these flags when it adds the service. stationStarted clears bit 4 again for
  // the TCP/IP and system services.
  public int getSlotFlags()
  {
    return 4;
  }

  /**
   * loadPlatformServiceProperties() 
   *
   * Load properties from disk. called by checkPropertiesLoaded()
   */
  public void loadPlatformServiceProperties(){}

  /**
   * doStationStarted
   */
  public void doStationStarted(BStation station){}
  
  /**
   * startPollTimerOnSubscribe()
   *
   * return true if this service should start the poll timer on subscribe.
   */
  protected boolean startPollTimerOnSubscribe() { return false; }
  /**
   * getPollFrequency()
   */
  public BRelTime getPollFrequency() { return BRelTime.DEFAULT; }

  /**
   * Over-ride getAgents() to remove the property sheet agent.
   */
  public AgentList getAgents(Context cx)
  {
    try
    { 
      // Only the property sheet agent is removed. Checked exceptions are wrapped in
      // BajaRuntimeException and runtime ones are rethrown unchanged, both after the stack trace
      // is printed.
      AgentList result = super.getAgents(cx);
      result.remove("workbench:PropertySheet");
      return result;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      if (e instanceof RuntimeException)
        throw (RuntimeException)e;
      throw new BajaRuntimeException(e);
    } 
  }

  /**
   * poll this service
   */
  public void doPoll(Context cx)
  {
    // Properties load lazily on the first poll of a running service.
    if (!isRunning()) return;
    checkPropertiesLoaded();
  }
  
  /**
   * checkPropertiesLoaded()
   */
  public synchronized final void doCheckPropertiesLoaded()
  {
    // Because the method is synchronized, concurrent polls load the properties at most once. The
    // flag is set only after the load returns, so a load that throws is retried on the next call.
    if (!platformServicePropertiesLoaded)
    {
      AccessController.doPrivileged((PrivilegedAction<Void>) () ->
      {
        loadPlatformServiceProperties();
        return null;
      });
      platformServicePropertiesLoaded = true;
    }
  }

  /**
   * savePlatformServiceProperties()
   */
  public void doSavePlatformServiceProperties()
    throws Exception
  {
    try
    {
      AccessController.doPrivileged(new DoSavePlatformServicesPropertiesPrivilegedAction());
    }
    catch(PrivilegedActionException e)
    {
      // This unwraps the privileged wrapper so callers see the exception the save actually threw.
      throw e.getException();
    }
  }

  private class DoSavePlatformServicesPropertiesPrivilegedAction implements PrivilegedExceptionAction<Void>
  {
    public Void run() throws Exception
    {
      if (!isRunning()) return null;

      BPlatformServiceContainer container =
        (BPlatformServiceContainer)Sys.getService(BPlatformServiceContainer.TYPE);

      // Locking the container keeps saves started by different services from interleaving on the
      // same working file. The whole container is encoded, not just this service.
      synchronized(container)
      {
        File workingFile = new File(Sys.getNiagaraHome(), ("defaults" + File.separator + "platform.bog.working"));
        File platformFile = new File(Sys.getNiagaraHome(), ("defaults" + File.separator + "platform.bog"));

        // The order is: write the working file, move the current file to a backup, then rename. If
        // the process stops between the last two steps, BPlatform finds the working file and
        // renames it in at the next load.
        ValueDocEncoder encoder = new ValueDocEncoder(workingFile);
        try
        {
          encoder.encodeDocument(container);
        }
        finally
        {
          encoder.close();
        }

        // rename existing to platform.bog.bak #
        BajaFileUtil.renameToBackup(platformFile, 1);

        // rename working file
        if(!workingFile.renameTo(platformFile))
        {
          throw new BajaRuntimeException("platform.bog rename failed");
        }
      }

      return null;
    }
  }

  public void serviceStarted() throws Exception
  {
    // A service counts as a proxy until it is started and stays non-proxy after it stops.
    this.isProxy = false;
    this.isServiceStarted = true;
  }

  public void serviceStopped()
    throws Exception
  {
    this.isServiceStarted = false;
  }

  public boolean isServiceStarted() { return isServiceStarted; }

  /**
   * isParentLegal
   */
  public boolean isParentLegal(BComponent parent)
  {
    return (parent instanceof BPlatformServiceContainer);
  }

  /**
   * subscribed() starts the poll timer, depending on
   * startPollTimerOnSubscribe()
   */
  public void subscribed()
  {
    // If the timer is used, startPollTimer also polls immediately; otherwise a single poll runs
    // per subscribe.
    if (startPollTimerOnSubscribe())
      startPollTimer();
    else
      poll();
    super.subscribed();
  }

  /**
   * unsubscribed() stops the poll timer, if needed
   */
  public void unsubscribed()
  {
    if (startPollTimerOnSubscribe())
      stopPollTimer();
  }

  /**
   * startPollTimer()
   */
  protected void startPollTimer()
  {
    poll();
    // At most one ticket exists at a time. A zero frequency or a service that is not running gets
    // only the immediate poll.
    if (pollTicket == null && getPollFrequency().getMillis() > 0L && isRunning())
     {
      pollTicket =
        Clock.schedulePeriodically(this, getPollFrequency(), poll, null);
    }
  }
  /**
   * stopPollTimer()
   */
  protected void stopPollTimer()
  {
    if (pollTicket != null)
    {
      pollTicket.cancel();
      pollTicket = null;
    }
  }

  public final String getNavDescription(Context cx)
    {
    // The property default "unknown" falls back to the inherited description.
    if (getPlatformServiceDescription().equals("unknown"))
      return super.getNavDescription(cx);
    else
      return getPlatformServiceDescription();
    }

  public boolean hasNavChildren() { return false; }

  /**
   * Save file powerfail safely by first writing to a working file and then
   * atomically moving working file to final file location. This method
   * closes buffers and fd associated with working file and thus no need
   * for caller to do so.
   */
  public static void powerSafeSave(byte[] buf, String fileName)
    throws Exception
  {
    final File workingFile = new File (fileName + ".working");
    final File finalFile = new File (fileName);

    // Syncing the descriptor before the move puts the bytes on disk first, so the final file holds
    // either the old or the complete new content. ATOMIC_MOVE throws if the file system cannot
    // move atomically. Checked exceptions reach the caller wrapped in PrivilegedActionException.
    AccessController.doPrivileged((PrivilegedExceptionAction<Void>) () ->
    {
      File parentFile = finalFile.getParentFile();
      if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs())
      {
        throw new Exception("Failed to create file at " + fileName + " could not create parent");
      }
      try (FileOutputStream out = new FileOutputStream(workingFile))
      {
        out.write(buf);
        out.getFD().sync();
      }
      Files.move(workingFile.toPath(), finalFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
      return null;
    });
  }
  
  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////
  protected boolean platformServicePropertiesLoaded = false;
  // This starts true and becomes false in serviceStarted.
  protected boolean isProxy = true;
  protected boolean isServiceStarted = false;
  protected Clock.Ticket pollTicket = null;
  
}
