package com.tridium.eibnetIp.point;

import javax.baja.control.BNumericPoint;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The KNX Step-Up action allows a KNX user to instruct a KNX device
 * to step up a relative increase value.
 */
public class BKnxStepUpAction extends BKnxAction
{
  /**
   * Return TypeInfo.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKnxStepUpAction.class);

  public Type    getParameterType()          { return null; }
  public BValue  getParameterDefault()       { return null; }

  public BFacets getFacets()                 { return BFacets.NULL; }

  /**
   * Takes no argument. Returns FALSE without acting when the target is not running, otherwise TRUE
   * once the step-up is handed to the proxy extension.
   */
  public BValue invoke(BComponent target, BValue arg)
  {
    // if the station is down then fail silently
    if (!target.isRunning())
      return BBoolean.FALSE;

    // Only numeric points whose proxy extension is a KNX one are accepted; anything else throws
    // IllegalArgumentException.
    if (!(target instanceof BNumericPoint))
      throw new IllegalArgumentException("Step-Up cannot be invoked on " + target.getType());
    BNumericPoint pt = (BNumericPoint)target;
    Type t = pt.getProxyExt().getType();
    if (!t.is(BKnxProxyExt.TYPE))
      throw new IllegalArgumentException("Step-Up cannot be invoked on proxy point type " + t);

    BKnxProxyExt ext = (BKnxProxyExt)pt.getProxyExt();
    // Passes BFacets.NULL, the value getFacets always returns for this action.
    ext.doStepUpAction(getFacets());
    return BBoolean.TRUE;
  }

  public Type getReturnType() { return null; }
}
