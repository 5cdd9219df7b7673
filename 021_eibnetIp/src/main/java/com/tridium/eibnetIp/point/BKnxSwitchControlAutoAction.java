/*
 * Defines an action that asks the KNX proxy extension of a running Boolean point to return to
 * automatic switch control, then reports the outcome as a status boolean. Its facets are borrowed
 * from the out property of the parent control point.
 */
package com.tridium.eibnetIp.point;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The KNX Switch-Control-Auto action allows a KNX user to instruct a KNX device
 * to return to automatic switch control.
 */
public class BKnxSwitchControlAutoAction extends BKnxAction
{
  /**
   * Return TypeInfo.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKnxSwitchControlAutoAction.class);

  public Type    getParameterType()          { return null; }
  public BValue  getParameterDefault()       { return null; }

  public BFacets getFacets()
  {
    try
    {
      // If the parent is missing or is not a control point, the exception is swallowed and the
      // action falls back to null facets.
      BControlPoint pt = (BControlPoint)getParent();
      return pt.getSlotFacets(pt.getOutProperty());
    }
    catch (Exception e) {}
    return BFacets.NULL;
  }

  public BValue invoke(BComponent target, BValue value)
  {
    // if the station is down then fail silently
    if (!target.isRunning())
      return BBoolean.FALSE;

    if (!(target instanceof BBooleanPoint))
      throw new IllegalArgumentException("Switch-Control-Auto cannot be invoked on " + target.getType());
    BBooleanPoint pt = (BBooleanPoint)target;
    // The check uses is(), so subclasses of the KNX proxy extension pass as well.
    Type t = pt.getProxyExt().getType();
    if (!t.is(BKnxProxyExt.TYPE))
      throw new IllegalArgumentException("Switch-Control-Auto cannot be invoked on proxy point type " + t);

    BKnxProxyExt ext = (BKnxProxyExt)pt.getProxyExt();
    boolean switchControlOn = false;

    ext.doSwitchControlAutoAction(null);
    // The value returned is always false, paired with a status built from the constant 64. The
    // action reads no argument and passes null to the extension.
    BStatus s = BStatus.make(64);
    return new BStatusBoolean(switchControlOn, s);
  }

  public Type getReturnType() { return null; }
}
