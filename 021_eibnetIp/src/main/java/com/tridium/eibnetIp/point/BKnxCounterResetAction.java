/*
 * Resets the count of a numeric point whose proxy extension is a KNX proxy. The action takes no
 * parameter and declares no return type. Invoke checks that the target is a running numeric point
 * with such an extension, then asks the extension to reset its count.
 */
package com.tridium.eibnetIp.point;

import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
* BKnxCounterResetAction is used to reset the count on a numeric counter
*
*/
public class BKnxCounterResetAction extends BKnxAction
{
  ////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////// 

public Type getType() { return TYPE; } 
public static final Type TYPE = Sys.loadType(BKnxCounterResetAction.class);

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
    try
    {
      BControlPoint pt = (BControlPoint)getParent();
      // The parent is expected to be a control point; if the cast fails, BFacets.NULL is returned.
      return pt.getSlotFacets(pt.getOutProperty());
    }
    catch(Exception e)
    {
      return BFacets.NULL;
    }
  }

  public BValue invoke(BComponent target, BValue value)
  {
    // A stopped point is not reset and FALSE is returned; the value argument is ignored.
    if (!target.isRunning()) return BBoolean.FALSE;
    if (!(target instanceof BNumericPoint))
      throw new IllegalArgumentException("Counter-Reset cannot be invoked on " + target.getType());

    BNumericPoint pt = (BNumericPoint)target;
    Type t = pt.getProxyExt().getType();
    if (!t.is(BKnxProxyExt.TYPE))
      throw new IllegalArgumentException("Counter-Reset cannot be invoked on proxy point type " + t);

    ((BKnxProxyExt)pt.getProxyExt()).doResetCount(null);
    return BBoolean.TRUE;
  }

  public javax.baja.sys.Type getReturnType()
  {
    return null;
  }
}
