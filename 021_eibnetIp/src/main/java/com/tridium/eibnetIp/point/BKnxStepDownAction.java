/*
 * Sends a step down through the KNX proxy extension of a numeric point. No parameter, default or
 * return type is declared, and the parameter facets are BFacets.NULL. Invoke validates the target
 * before calling the extension with those same facets.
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
* BKnxStepDownAction is used to send a step down to a numeric point's device
*
*/
public class BKnxStepDownAction extends BKnxAction
{
////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////// 

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKnxStepDownAction.class);

  
  ////////////////////////////////////////////////////////////////
  // BAction
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getParameterType()
  {
    return null;
  }
  
  @Override
  public BValue getParameterDefault()
  {
    return null;
  }
  
  @Override
  public BFacets getFacets()
  {
    return BFacets.NULL;
  }  
  
  @Override
  public BValue invoke(BComponent target, BValue arg)
  {
    // For a point that is not running, nothing is sent and FALSE is returned, while a wrong target
    // or proxy type throws IllegalArgumentException.
    if (!target.isRunning()) return BBoolean.FALSE;
    if (!(target instanceof BNumericPoint))
      throw new IllegalArgumentException("Step-Down cannot be invoked on " + target.getType());

    BNumericPoint pt = (BNumericPoint)target;
    Type t = pt.getProxyExt().getType();
    if (!t.is(BKnxProxyExt.TYPE))
      throw new IllegalArgumentException("Step-Down cannot be invoked on proxy point type " + t);


    ((BKnxProxyExt)pt.getProxyExt()).doStepDownAction(getFacets());
    // TRUE only reports that the request was passed to the proxy extension.
    return BBoolean.TRUE;
  }

  @Override
  public javax.baja.sys.Type getReturnType()
  {
    return null;
  }

}
