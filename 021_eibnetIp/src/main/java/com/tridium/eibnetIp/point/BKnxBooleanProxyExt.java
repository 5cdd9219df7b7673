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
 * KNX proxy of a boolean point: one bit (DPT 1.xxx), sent in the compact form.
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
  public void doToggleAction(Context cx) { write(!((BBooleanPoint)getParentPoint()).getOut().getValue()); }
  public void doSet(BValue val, Context cx) { write(((BBoolean)val).getBoolean()); }

  private void write(boolean v)
  {
    BKnxNumericProxyExt.send(this, new byte[] { (byte)(v ? 1 : 0) }, new BStatusBoolean(v));
  }
}
