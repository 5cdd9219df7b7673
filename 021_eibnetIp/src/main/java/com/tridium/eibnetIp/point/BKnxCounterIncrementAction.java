/*
 * Raises the count of a numeric point with a KNX proxy extension, never going past the min or max
 * facets of its out slot. The parameter comes from the inherited type spec, and its editor facets
 * carry only units and precision. Before acting, invoke validates the target and argument. It then
 * chooses between a preset to a bound and a plain increment on the proxy extension.
 */
package com.tridium.eibnetIp.point;

import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.util.BTypeSpec;

/** 
* BKnxCounterIncrementAction is used to increment a numeric counter value,
* clamped to the point's min and max facets.
*
*/
public class BKnxCounterIncrementAction extends BKnxAction
{
////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////// 

public Type getType() { return TYPE; } 
public static final Type TYPE = Sys.loadType(BKnxCounterIncrementAction.class);

  ////////////////////////////////////////////////////////////////
  // BAction
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getParameterType()
  {
    try
    {
      // With a null type spec no parameter is offered; resolution errors are printed and also
      // produce null.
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
        // A new instance of the resolved type serves as the default argument; a failure of any
        // kind is printed and returns null.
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
      // The action must belong to a control point; otherwise the cast fails and BFacets.NULL is
      // returned.
      BControlPoint pt = (BControlPoint)getParent();
      BFacets pointFacets = pt.getSlotFacets(pt.getOutProperty());
      BUnit realUnits = null;
      int precision = 0;

      //units and precision keep their defaults if pointFacets is null
      if (pointFacets != null)
      {
        //check the units
        realUnits = (BUnit)pointFacets.getFacet(BFacets.UNITS);
        // A unit facet that is present but null is dropped; precision is still kept.
        if (realUnits != null && realUnits.isNull())
          realUnits = null;
        precision = pointFacets.geti(BFacets.PRECISION, 0);
      }

      return BFacets.makeNumeric(realUnits, precision);
    }
    catch(Exception e)
    {
      return BFacets.NULL;
    }
  }

  @Override
  public BValue invoke(BComponent target, BValue arg)
  {
    // When the point is not running, nothing is sent and FALSE comes back.
    if (!target.isRunning()) return BBoolean.FALSE;
    if (!(target instanceof BNumericPoint))
      throw new IllegalArgumentException("Counter-Increment cannot be invoked on " + target.getType());

    BNumericPoint pt = (BNumericPoint)target;
    Type t = pt.getProxyExt().getType();
    if (!t.is(BKnxProxyExt.TYPE))
      throw new IllegalArgumentException("Counter-Increment cannot be invoked on proxy point type " + t);

    // The argument type must match the type of the point's present value, so the cast to BINumeric
    // below sees a numeric value.
    if (!arg.getType().is(pt.getStatusValue().getValueValue().getType()))
      throw new IllegalArgumentException("Invalid Counter-Increment parameter type " +
                                          arg.getType() + " for " + pt);

    BFacets pointFacets = pt.getSlotFacets(pt.getOutProperty());
    // Missing bounds default to negative and positive infinity.
    double min = pointFacets.getd("min", Double.NEGATIVE_INFINITY);
    double max = pointFacets.getd("max", Double.POSITIVE_INFINITY);
    double inc = ((BINumeric)arg).getNumeric();
    double now = pt.getNumeric();
    // Example: now 8, increment 5 and max 10 give 13, which is above max, so the count is preset
    // to 10. Now 2 and increment 3 with no bounds give 5, so the increment is forwarded unchanged.
    // The min branch is taken only when the sum falls below min, as with a negative increment.
    if (now + inc > max)
      ((BKnxProxyExt)pt.getProxyExt()).doPresetCount(BDouble.make(max), null);
    else if (now + inc < min)
      ((BKnxProxyExt)pt.getProxyExt()).doPresetCount(BDouble.make(min), null);
    else
      ((BKnxProxyExt)pt.getProxyExt()).doIncrementCount(arg, null);
    return BBoolean.TRUE;
  }

  @Override
  public javax.baja.sys.Type getReturnType()
  {
    return null;
  }

}
