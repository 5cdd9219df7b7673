// Stand-in for the host framework: the proxy extension of a driver point. It keeps the status of
// the point's link to the device, puts what the driver reads into the point, hands the point's
// commands to the driver's write, and subscribes itself once the station runs. Under a network whose
// licence check failed it and its point show the fault, and it neither reads nor writes.
package javax.baja.driver.point;

import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.control.BControlPoint;
import javax.baja.driver.BDevice;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BProxyExt extends BAbstractProxyExt
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v); }

  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v); }

  public static final Property enabled = newProperty(0, true, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v); }

  public static final Property deviceFacets = newProperty(0, BFacets.NULL, null);
  public BFacets getDeviceFacets() { return (BFacets)get(deviceFacets); }
  public void setDeviceFacets(BFacets v) { set(deviceFacets, v); }

  public BReadWriteMode getMode() { return BReadWriteMode.readonly; }
  public Type getDeviceExtType() { return null; }
  public void readSubscribed(Context cx) throws Exception {}
  public void readUnsubscribed(Context cx) throws Exception {}
  public boolean write(Context cx) throws Exception { return false; }

  public BDevice getDevice()
  {
    for (BComponent c = getParentComponent(); c != null; c = c.getParentComponent())
      if (c instanceof BDevice) return (BDevice)c;
    return null;
  }

  public BTuningPolicy getTuning() { return new BTuningPolicy(this); }

  public boolean isSubscribed() { return subscribed; }

  public boolean isUnoperational()
  {
    BDevice d = getDevice();
    BStatus s = getStatus();
    return !getEnabled() || s.isDisabled() || s.isFault() || s.isDown() || d == null || d.isDisabled() || d.isDown();
  }

  public void setStale(boolean stale, Context cx) { status(BStatus.make(getStatus(), BStatus.STALE, stale)); }

  /** Sets the status when it changes. */
  private void status(BStatus s) { if (!s.equals(getStatus())) setStatus(s); }

  /** The device gave a value: it becomes the out of a point that is not commanded. */
  public void readOk(BStatusValue v)
  {
    if (showLicenceFault()) return;
    setString(faultCause, "");
    status(BStatus.ok);
    BControlPoint p = getParentPoint();
    if (p != null && !p.isWritablePoint())
    {
      BStatusValue out = (BStatusValue)p.getStatusValue().newCopy();
      out.setValueValue(v.getValueValue());
      out.setStatus(BStatus.ok);
      p.set(p.getOutProperty(), out);
    }
  }

  public void readFail(String cause)
  {
    if (showLicenceFault()) return;
    setString(faultCause, cause == null ? "" : cause);
    status(BStatus.make(getStatus(), BStatus.FAULT, true));
  }

  public void writeOk(BStatusValue v)
  {
    if (showLicenceFault()) return;
    setString(faultCause, "");
    status(BStatus.make(BStatus.make(getStatus(), BStatus.FAULT, false), BStatus.STALE, false));
  }

  public void writeFail(String cause) { readFail(cause); }

  /** The value the point wants written: its out. */
  public BStatusValue getWriteValue()
  {
    BControlPoint p = getParentPoint();
    return p == null ? null : p.getStatusValue();
  }

  public void pointWritten()
  {
    if (showLicenceFault()) return;
    if (!isRunning() || !getEnabled() || getMode() == BReadWriteMode.readonly) return;
    try { write(null); }
    catch (Exception e) { writeFail(e.toString()); }
  }

  public void start()
  {
    super.start();
    if (getParentPoint() != null) outWatch.subscribe(getParentPoint());
    if (Sys.isStationStarted()) subscribe();
  }

  public void stationStarted() throws Exception
  {
    super.stationStarted();
    subscribe();
  }

  private void subscribe()
  {
    if (showLicenceFault() || subscribed || !getEnabled()) return;
    subscribed = true;
    try { readSubscribed(null); }
    catch (Exception e) { readFail(e.toString()); }
  }

  /** Puts the licence fault of the network above on this extension and its point's out; false when there is none. */
  private boolean showLicenceFault()
  {
    String licence = javax.baja.driver.BDeviceNetwork.licenceFaultOf(this);
    if (licence == null) return false;
    setString(faultCause, licence);
    status(BStatus.make(getStatus(), BStatus.FAULT, true));
    BControlPoint p = getParentPoint();
    if (p != null && !p.getOutStatusValue().getStatus().isFault())
    {
      BStatusValue out = (BStatusValue)p.getOutStatusValue().newCopy();
      out.setStatus(BStatus.make(out.getStatus(), BStatus.FAULT, true));
      p.set(p.getOutProperty(), out);
    }
    return true;
  }

  /** An extension under a network whose licence check failed runs none of its actions. */
  public javax.baja.sys.BValue invoke(javax.baja.sys.Action action, javax.baja.sys.BValue arg, Context cx)
  {
    if (showLicenceFault()) throw new javax.baja.license.LicenseException(getFaultCause());
    return super.invoke(action, arg, cx);
  }

  /** A new out of a writable point is written to the device. */
  private final javax.baja.sys.Subscriber outWatch = new javax.baja.sys.Subscriber()
  {
    public void event(javax.baja.sys.BComponentEvent e)
    {
      BControlPoint p = getParentPoint();
      if (p != null && p.isWritablePoint() && e.getId() == javax.baja.sys.BComponentEvent.PROPERTY_CHANGED && e.getSlot() == p.getOutProperty()) pointWritten();
    }
  };

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProxyExt.class);

  private volatile boolean subscribed;
}
