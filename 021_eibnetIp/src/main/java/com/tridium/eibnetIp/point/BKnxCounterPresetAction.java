/*
 * Sets the count of a numeric point with a KNX proxy extension to the value given as the argument.
 * The parameter type and default come from the inherited parameter type spec, and the parameter
 * editor uses the full facets of the point's out slot. Invoke hands the checked argument to the
 * proxy extension's preset without any clamping.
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
import javax.baja.util.BTypeSpec;

/** 
* BKnxCounterPresetAction is used to set a numeric counter to a specific value 
*
*/
public class BKnxCounterPresetAction extends BKnxAction
{
////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////// 
public Type getType() { return TYPE; } 
public static final Type TYPE = Sys.loadType(BKnxCounterPresetAction.class);

  ////////////////////////////////////////////////////////////////
  // BAction
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getParameterType()
  {
    try
    {
      // No parameter type is offered when the type spec is null; resolution errors are printed and
      // also yield null.
      BTypeSpec typeSpec = getParameterTypeSpec();
      if(typeSpec.isNull())
      {
        return null;
      }
      else
      {
        return getParameterTypeSpec().getResolvedType();
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }
  
  @Override
  public BValue getParameterDefault()
  {
    try
    {
      BTypeSpec typeSpec = getParameterTypeSpec();
      if(typeSpec.isNull())
      {
        return null;
      }
      else
      {
        // The default argument is a new instance of the resolved type, or null after any failure.
        return (BValue)getParameterTypeSpec().getResolvedType().getInstance();
      }
    }
    catch(Throwable e)
    {
      e.printStackTrace();
      return null;
    }
  }
  
  @Override
  public BFacets getFacets()
  {
    try
    {
      BControlPoint pt = (BControlPoint)getParent();
      // Unlike the increment and decrement actions, every facet of the out slot is passed on, so
      // any min and max it holds reach the editor.
      return pt.getSlotFacets(pt.getOutProperty());
    }
    catch(Exception e)
    {
      return BFacets.NULL;
    }
  }

  @Override
  public BValue invoke(BComponent target, BValue arg)
  {
    // A stopped point gets no preset and FALSE is returned.
    if (!target.isRunning()) return BBoolean.FALSE;
    if (!(target instanceof BNumericPoint))
      throw new IllegalArgumentException("Counter-Preset cannot be invoked on " + target.getType());

    BNumericPoint pt = (BNumericPoint)target;
    Type t = pt.getProxyExt().getType();
    if (!t.is(BKnxProxyExt.TYPE))
      throw new IllegalArgumentException("Counter-Preset cannot be invoked on proxy point type " + t);

    // The argument must have the same type as the point's current value.
    if (!arg.getType().is(pt.getStatusValue().getValueValue().getType()))
      throw new IllegalArgumentException("Invalid Counter-Preset parameter type " +
                                          arg.getType() + " for " + pt);

    ((BKnxProxyExt)pt.getProxyExt()).doPresetCount(arg, null);
    return BBoolean.TRUE;
  }

  @Override
  public javax.baja.sys.Type getReturnType()
  {
    return null;
  }

}
