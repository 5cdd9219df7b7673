/*
 * Defines an action with no argument that asks the KNX proxy extension of a running Boolean point
 * to trigger off. It returns FALSE without acting when the target is not running, throws for a
 * non-Boolean target or a non-KNX extension, and otherwise returns TRUE after handing null facets
 * to the extension.
 */
package com.tridium.eibnetIp.point;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The KNX TriggerOff action allows a KNX user to instruct a KNX device
 * to trigger-off
 */
public class BKnxTriggerOffAction extends BKnxAction
{
  /**
   * Return TypeInfo.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKnxTriggerOffAction.class);

  public Type    getParameterType()          { return null; }
  public BValue  getParameterDefault()       { return null; }

  public BFacets getFacets()
  {
    try
    {
      // An absent parent, or one that is not a control point, is caught here and reported as null
      // facets.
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
      throw new IllegalArgumentException("Trigger-Off cannot be invoked on " + target.getType());
    BBooleanPoint pt = (BBooleanPoint)target;
    Type t = pt.getProxyExt().getType();
    if (!t.is(BKnxProxyExt.TYPE))
      throw new IllegalArgumentException("Trigger-Off cannot be invoked on proxy point type " + t);

    BKnxProxyExt ext = (BKnxProxyExt)pt.getProxyExt();
    ext.doTriggerOffAction(null);

    // TRUE is returned once doTriggerOffAction comes back; the action reads no result from it.
    return BBoolean.TRUE;
  }

  public Type getReturnType() { return null; }
}
