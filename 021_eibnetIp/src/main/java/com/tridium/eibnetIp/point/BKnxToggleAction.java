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
 * The KNX Toggle action allows a KNX user to instruct a KNX device
 * to toggle the output value
 */
public class BKnxToggleAction extends BKnxAction
{
  /**
   * Return TypeInfo.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKnxToggleAction.class);

  public Type    getParameterType()          { return null; }
  public BValue  getParameterDefault()       { return null; }

  /**
   * Facets come from the parent control point's out property; any failure, including a missing or
   * non-control-point parent, falls back to BFacets.NULL.
   */
  public BFacets getFacets()
  {
    try
    {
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

    // Only boolean points with a KNX proxy extension are accepted; others throw
    // IllegalArgumentException.
    if (!(target instanceof BBooleanPoint))
      throw new IllegalArgumentException("Toggle cannot be invoked on " + target.getType());
    BBooleanPoint pt = (BBooleanPoint)target;
    Type t = pt.getProxyExt().getType();
    if (!t.is(BKnxProxyExt.TYPE))
      throw new IllegalArgumentException("Toggle cannot be invoked on proxy point type " + t);

    BKnxProxyExt ext = (BKnxProxyExt)pt.getProxyExt();
    // The action passes no argument; the extension gets only null facets, and TRUE is returned
    // once the request is handed off.
    ext.doToggleAction(null);

    return BBoolean.TRUE;
  }

  public Type getReturnType() { return null; }
}
