/*
 * Binds a control point to an oBIX object by relative href and routes its reads, subscriptions and
 * writes through the enclosing point device extension. That extension calls back into readOk,
 * subscribeOk, the subscribe failure methods and batchWriteResult. The subscription property
 * tracks the watch state: unsubscribed, pending while a subscribe is in flight, and subscribed
 * once accepted. Writes encode the point's write value as an oBIX real, bool, enum or str and send
 * it either alone through the session or inside a batch. A successful write result is also applied
 * as the new read value.
 */
package com.tridium.obix.driver.point;

import com.tridium.obix.driver.util.BObixSubscription;

import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.point.BReadWriteMode;
import javax.baja.driver.point.BTuningPolicy;
import javax.baja.obix.driver.BObixClient;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import obix.Obj;
import obix.Str;
import obix.Uri;
import obix.Val;
import obix.net.BatchIn;

/**
 * The proxy extension of a point read from and written to an oBIX server by its href.
 */
public class BObixProxyExt
  extends BProxyExt
{
  public static final Property href = newProperty(0, "", null);
  public String getHref() { return getString(href); }
  public void setHref(String v) { setString(href, v, null); }

  public static final Property subscription = newProperty(67, BObixSubscription.unsubscribed, null);
  public BObixSubscription getSubscription() { return (BObixSubscription)get(subscription); }
  public void setSubscription(BObixSubscription v) { set(subscription, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObixProxyExt.class);

  public Type getDeviceExtType() { return BObixPointDeviceExt.TYPE; }

  public BReadWriteMode getMode()
  {
    // Read-write only when the parent point is a writable point; with no parent point the mode is
    // read-only.
    return getParentPoint() != null && getParentPoint().isWritablePoint() ? BReadWriteMode.readWrite : BReadWriteMode.readonly;
  }

  public BObixPointDeviceExt getObixPointDeviceExt()
  {
    // Checks every ancestor, not just the parent, so the point may sit inside nested folders; the
    // result is null when no point device ext is above it.
    for (BComponent c = getParentComponent(); c != null; c = c.getParentComponent())
      if (c instanceof BObixPointDeviceExt) return (BObixPointDeviceExt)c;
    return null;
  }

  public BObixClient getObixClient() { return getObixPointDeviceExt().getObixClient(); }

  public BTuningPolicy getTuningPolicy() { return getTuning(); }

  public void readSubscribed(Context cx)
  {
    // Set to pending before the device ext is asked, so the state shows while the subscribe is
    // outstanding; subscribeOk or a subscribe failure replaces it later.
    setSubscription(BObixSubscription.pending);
    getObixPointDeviceExt().subscribe(this, cx);
  }
  public void readUnsubscribed(Context cx) { getObixPointDeviceExt().unsubscribe(getHref(), this, cx); }

  public boolean write(Context cx)
  {
    getObixPointDeviceExt().write(this, cx);
    // Returns true once the write is handed to the device ext; its outcome arrives later through
    // batchWriteResult.
    return true;
  }

  public void doForceUpdate() { getObixPointDeviceExt().read(this); }

  /** The server's object became the point's value. */
  public void readOk(Obj obj)
  {
    // An oBIX err object becomes a read fault carrying its display text instead of a value.
    if (obj.isErr()) { readFail(obj.toDisplayString()); return; }
    readOk(getObixClient().makeStatusValue(obj, getDeviceFacets()));
  }

  public void subscribeOk() { setSubscription(BObixSubscription.subscribed); }

  public void subscribeFail(String cause)
  {
    setSubscription(BObixSubscription.unsubscribed);
    readFail(cause);
  }

  /** The watch refused the point: it is read once instead. */
  public void subscribeFailTryPolling(String cause)
  {
    setSubscription(BObixSubscription.unsubscribed);
    // Unlike subscribeFail, this leaves the point unfaulted and asks the device ext for a single
    // read.
    getObixPointDeviceExt().read(this);
  }

  /** Writes the point's value to its href alone. */
  public void performWrite() throws Exception
  {
    Obj val = makeWriteObj();
    // The href is set on the value object itself, so the session write goes to the point's href.
    val.setHref(new Uri(getHref()));
    batchWriteResult(getObixClient().getSession().write(val));
  }

  public void batchWrite(BatchIn bin) { bin.write(new Uri(getHref()), makeWriteObj()); }

  public void batchWriteResult(Obj res)
  {
    // A null or err result faults the write. Otherwise the write value is confirmed, and the
    // object the server returned is applied as the read value.
    if (res == null || res.isErr()) { writeFail(res == null ? "no result" : res.toDisplayString()); return; }
    BStatusValue v = getWriteValue();
    writeOk(v);
    readOk(res);
  }

  private Obj makeWriteObj()
  {
    BStatusValue v = getWriteValue();
    Val o;
    if (v instanceof BStatusNumeric) o = new Obj.Real();
    else if (v instanceof BStatusBoolean) o = new Obj.Bool();
    else if (v instanceof BStatusEnum) o = new Obj.Enum();
    else o = new Str();
    // Enums are encoded by their tag and every other type by String.valueOf of its plain value;
    // for example, a numeric write of 23.5 gives the text 23.5, decoded into an oBIX real.
    o.decodeVal(v instanceof BStatusEnum ? ((BStatusEnum)v).getValue().getTag() : String.valueOf(v.getValueValue()));
    return o;
  }
}
