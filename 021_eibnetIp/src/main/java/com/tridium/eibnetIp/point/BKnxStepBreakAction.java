/*
 * Sends a step break through the KNX proxy extension of a numeric point. The action takes no
 * parameter and has no return type. Invoke checks that the target is a running numeric point with
 * a KNX proxy extension, then passes the action's own empty facets to the extension.
 */
package com.tridium.eibnetIp.point;

import javax.baja.control.BNumericPoint;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
* BKnxStepBreakAction is used to send a step break to a numeric point's device
*
*/
public class BKnxStepBreakAction extends BKnxAction
{
////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////// 
public Type getType() { return TYPE; } 
public static final Type TYPE = Sys.loadType(BKnxStepBreakAction.class);

public javax.baja.sys.Type getParameterType()
  {
    return null;
  }

  public BValue getParameterDefault()
  {
    return null;
  }

  public BFacets getFacets()
  {
    return BFacets.NULL;
  }

  public BValue invoke(BComponent target, BValue arg)
  {
    // A stopped point gets nothing and FALSE is returned; the argument is ignored.
    if (!target.isRunning()) return BBoolean.FALSE;
    if (!(target instanceof BNumericPoint))
      throw new IllegalArgumentException("Step-Break cannot be invoked on " + target.getType());

    BNumericPoint pt = (BNumericPoint)target;
    Type t = pt.getProxyExt().getType();
    if (!t.is(BKnxProxyExt.TYPE))
      throw new IllegalArgumentException("Step-Break cannot be invoked on proxy point type " + t);

    ((BKnxProxyExt)pt.getProxyExt()).doStepBreakAction(getFacets());
    return BBoolean.TRUE;
  }

  public javax.baja.sys.Type getReturnType()
  {
    return null;
  }
}
