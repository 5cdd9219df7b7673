// Stand-in for the host framework: a driver network. It holds devices (directly or in device
// folders), shows a status, asks the licence for its feature at start and pings its devices. A
// network whose licence check failed stays in fault: nothing under it connects, pings, polls or writes.
package javax.baja.driver;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.baja.license.Feature;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

public class BDeviceNetwork extends BComponent implements BIDeviceFolder
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v); }

  public static final Property enabled = newProperty(0, true, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v); }

  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public String getFaultCause() { return getString(faultCause); }

  public static final Property monitor = newProperty(0, new BPingMonitor(), null);
  public BPingMonitor getMonitor() { return (BPingMonitor)get(monitor); }

  public static final Action ping = newAction(0, null);
  public void doPing() { if (!fatalFault) for (BDevice d : getDevices()) d.ping(); }

  public Type getDeviceType() { return BDevice.TYPE; }
  public Type getDeviceFolderType() { return null; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = javax.baja.sys.Sys.loadType(BDeviceNetwork.class);
  public Feature getLicenseFeature() { return null; }
  public Logger getLogger() { return Logger.getLogger(getType().getModule().getModuleName()); }

  public BDeviceNetwork getNetwork() { return this; }
  public boolean isDisabled() { return getStatus().isDisabled(); }
  public boolean isDown() { return getStatus().isDown(); }

  /** Puts the network in fault with the cause. */
  public void configFail(String cause)
  {
    setStatus(BStatus.make(getStatus(), BStatus.FAULT, true));
    setString(faultCause, cause == null ? "" : cause);
  }

  public void started() throws Exception
  {
    super.started();
    try { getLicenseFeature(); }
    catch (javax.baja.license.LicenseException e) { fatalFault = true; configFail("not licensed: " + e.getMessage()); }
    if (!getEnabled()) setStatus(BStatus.make(getStatus(), BStatus.DISABLED, true));
  }

  /** The fault cause of the network above the component when its licence check failed, else null. */
  public static String licenceFaultOf(BComponent c)
  {
    for (; c != null; c = c.getParentComponent())
      if (c instanceof BDeviceNetwork) return ((BDeviceNetwork)c).fatalFault ? ((BDeviceNetwork)c).getFaultCause() : null;
    return null;
  }

  /** A network whose licence check failed runs none of its actions. */
  public BValue invoke(Action action, BValue arg, Context cx)
  {
    if (fatalFault) throw new javax.baja.license.LicenseException(getFaultCause());
    return super.invoke(action, arg, cx);
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == enabled) setStatus(BStatus.make(getStatus(), BStatus.DISABLED, !getEnabled()));
  }

  /** Starts the pings once the station runs. */
  public void stationStarted() throws Exception
  {
    super.stationStarted();
    long ms = Math.max(1000, getMonitor().getPingFrequency().getMillis());
    pinger = new java.util.Timer(getName() + "Ping", true);
    pinger.scheduleAtFixedRate(new java.util.TimerTask()
    {
      public void run() { if (isRunning() && getMonitor().getPingEnabled()) doPing(); }
    }, ms, ms);
  }

  public void stopped() throws Exception
  {
    if (pinger != null) pinger.cancel();
    super.stopped();
  }

  /** The devices under this network, in device folders too. */
  public BDevice[] getDevices()
  {
    List<BDevice> l = new ArrayList<>();
    collect(this, l);
    return l.toArray(new BDevice[0]);
  }

  private static void collect(BComponent c, List<BDevice> l)
  {
    for (BComponent k : c.getChildComponents())
      if (k instanceof BDevice) l.add((BDevice)k);
      else if (k instanceof BIDeviceFolder) collect(k, l);
  }

  private java.util.Timer pinger;
  private volatile boolean fatalFault;
}
