package com.tridium.eibnetIp.point;

import com.tridium.eibnetIp.messages.LDataInd;

import javax.baja.control.BBooleanPoint;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * KNX proxy of a boolean point: one bit (DPT 1.xxx) or control and value bits (DPT 2.xxx), sent in the compact form.
 */
public class BKnxBooleanProxyExt
  extends BKnxProxyExt
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKnxBooleanProxyExt.class);

  public BValue readOk(byte[] data) throws IllegalArgumentException
  {
    if (data == null || data.length != 1) throw new IllegalArgumentException("Invalid data length for boolean value");
    BBoolean v = BBoolean.make((data[0] & 0x1) != 0);
    last = v;
    readOk(new BStatusBoolean(v.getBoolean()));
    return v;
  }

  public void setValue(LDataInd ind)
  {
    if (ind.getAppControlField() == 0x00) return;
    try { fireBusDataReceived(readOk(ind.getData())); }
    catch (IllegalArgumentException e) { readFail(e.getMessage()); }
    checkPollOnceSatisfied(ind);
  }

  public void updateOutput(BStatusValue sv) { write(((BStatusBoolean)sv).getValue()); }

  public void doTriggerOnAction(Context cx) { write(true); }
  public void doTriggerOffAction(Context cx) { write(false); }
  /** The opposite of the value last written or read, else of the point's out. */
  public void doToggleAction(Context cx) { write(!(last != null ? last.getBoolean() : ((BBooleanPoint)getParentPoint()).getOut().getValue())); }
  public void doSet(BValue val, Context cx) { write(((BBoolean)val).getBoolean()); }

  /** DPT 2.001: control bit and value bit; no control (auto) is 0. */
  public void doSwitchControlOnAction(Context cx) { BKnxNumericProxyExt.send(this, new byte[] { 3 }, new BStatusBoolean(true)); }
  public void doSwitchControlOffAction(Context cx) { BKnxNumericProxyExt.send(this, new byte[] { 2 }, new BStatusBoolean(false)); }
  public void doSwitchControlAutoAction(Context cx) { BKnxNumericProxyExt.send(this, new byte[] { 0 }, new BStatusBoolean(false)); }

  private void write(boolean v)
  {
    if (BKnxNumericProxyExt.send(this, new byte[] { (byte)(v ? 1 : 0) }, new BStatusBoolean(v))) last = BBoolean.make(v);
  }

  private volatile BBoolean last;
}
