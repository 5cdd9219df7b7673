// Stand-in for the host framework: a device of a driver network, with a status kept from its
// enabled flag and its pings. Under a network whose licence check failed it is in fault and runs nothing.
package javax.baja.driver;

import java.util.logging.Logger;

import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDevice extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v); }

  public static final Property enabled = newProperty(0, true, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v); }

  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public String getFaultCause() { return getString(faultCause); }

  public static final Action ping = newAction(0, null);
  public void ping() { invoke(ping, null); }

  /**
   * doPing has an empty body here, so a ping checks nothing, and the class is not abstract; in
   * Niagara BDevice is abstract and each driver's device must supply doPing.
   */
  public void doPing() throws Exception {}

  /**
   * Gives null here, while in Niagara getNetworkType is abstract and each device names the network
   * type it must sit under.
   */
  public Type getNetworkType() { return null; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDevice.class);
  public Logger getLogger() { return Logger.getLogger(getType().getModule().getModuleName()); }

  public BDeviceNetwork getNetwork()
  {
    for (BComponent c = getParentComponent(); c != null; c = c.getParentComponent())
      if (c instanceof BDeviceNetwork) return (BDeviceNetwork)c;
    return null;
  }

  public boolean isDisabled() { return getStatus().isDisabled(); }
  public boolean isDown() { return getStatus().isDown(); }

  public void pingOk()
  {
    setString(faultCause, "");
    if (getStatus().isDown()) setStatus(BStatus.make(getStatus(), BStatus.DOWN, false));
  }

  /**
   * Here pingFail only stores the cause and sets the down bit, while Niagara's pingFail also
   * records the failure in the device's health.
   */
  public void pingFail(String cause)
  {
    setString(faultCause, cause == null ? "" : cause);
    if (!getStatus().isDown()) setStatus(BStatus.make(getStatus(), BStatus.DOWN, true));
  }

  public void started() throws Exception
  {
    super.started();
    if (!getEnabled()) setStatus(BStatus.make(getStatus(), BStatus.DISABLED, true));
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == enabled && isRunning()) setStatus(BStatus.make(getStatus(), BStatus.DISABLED, !getEnabled()));
  }

  /** Called once the station runs and the device and its children are started. */
  public void atSteadyState() throws Exception {}

  public void start()
  {
    super.start();
    if (Sys.isStationStarted()) steady();
  }

  public void stationStarted() throws Exception
  {
    super.stationStarted();
    steady();
  }

  /** A device under a network whose licence check failed runs none of its actions. */
  public javax.baja.sys.BValue invoke(Action action, javax.baja.sys.BValue arg, Context cx)
  {
    String licence = BDeviceNetwork.licenceFaultOf(this);
    if (licence != null) throw new javax.baja.license.LicenseException(licence);
    return super.invoke(action, arg, cx);
  }

  private void steady()
  {
    String licence = BDeviceNetwork.licenceFaultOf(this);
    if (licence != null)
    {
      setString(faultCause, licence);
      setStatus(BStatus.make(getStatus(), BStatus.FAULT, true));
      return;
    }
    try { atSteadyState(); }
    catch (Exception e) { Sys.log.warning("atSteadyState failed: " + getSlotPath() + ": " + e); }
  }
}
