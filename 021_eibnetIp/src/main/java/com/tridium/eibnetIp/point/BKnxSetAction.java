/*
 * Writes a value to a control point whose proxy extension is a KNX proxy. The parameter type, its
 * default and the return type all come from the inherited parameter type spec. The parameter
 * editor uses the facets of the point's out slot. Invoke checks the target and argument, hands the
 * argument to the proxy extension's set, and returns it.
 */
package com.tridium.eibnetIp.point;

import javax.baja.control.BControlPoint;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/** 
* BKnxSetAction is used to set the value of a KNX control point
*
*/
public class BKnxSetAction extends BKnxAction
{
////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////// 

public Type getType() { return TYPE; } 
public static final Type TYPE = Sys.loadType(BKnxSetAction.class);

  ////////////////////////////////////////////////////////////////
  // BAction
  ////////////////////////////////////////////////////////////////

  public Type getParameterType()
  {
    try
    {
      // A null type spec yields no parameter type; errors while resolving are printed and also
      // yield null.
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
        // A new instance of the resolved type is the default; any failure is printed and null is
        // returned.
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
      return pt.getSlotFacets(pt.getOutProperty());
    }
    catch(Exception e)
    {
      return BFacets.NULL;
    }
  }

  public BValue invoke(BComponent target, BValue arg)
  {
    // Any kind of control point is accepted here, whether or not it is running.
    if (!(target instanceof BControlPoint))
    {
      throw new IllegalArgumentException("Set cannot be invoked on " + target.getType());
    }

    BControlPoint pt = (BControlPoint)target;
    Type t = pt.getProxyExt().getType();
    if (!t.is(BKnxProxyExt.TYPE))
    {
      throw new IllegalArgumentException("Set cannot be invoked on proxy point type " + t);
    }

    // The argument must share the type of the point's current value, so a boolean point takes a
    // boolean argument.
    if (!arg.getType().is(pt.getStatusValue().getValueValue().getType()))
    {
      throw new IllegalArgumentException("Invalid Setpoint parameter type " + arg.getType() +
                                         " for " + pt);
    }

    ((BKnxProxyExt)pt.getProxyExt()).doSet(arg, null);
    // The argument itself is returned, matching the return type resolved below.
    return arg;
  }

  @Override
  public javax.baja.sys.Type getReturnType()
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
        return getParameterTypeSpec().getResolvedType();
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

}
