/*
 * Lowers the count of a numeric point whose proxy extension is a KNX proxy, and keeps the result
 * between the min and max facets of the point's out slot. The parameter type and default are
 * resolved from the inherited parameter type spec. The parameter facets reuse only the point's
 * units and precision. When invoked, the action checks the target and argument, then gives the
 * proxy extension either a preset to the bound that was crossed or the decrement itself.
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
 * BKnxCounterDecrementAction is used to decrement a numeric counter value,
 * clamped to the point's min and max facets.
 *
 */
public class BKnxCounterDecrementAction extends BKnxAction
{
////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////// 

 public Type getType() { return TYPE; } 
 public static final Type TYPE = Sys.loadType(BKnxCounterDecrementAction.class);

  ////////////////////////////////////////////////////////////////
  // BAction
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getParameterType()
  {
    try
    {
      // A null type spec means the action takes no argument, so null is returned without resolving
      // anything.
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
        // The default is a new instance of the resolved type; any failure, including a failed cast
        // to BValue, is printed and yields null.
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
      // If the parent is not a control point, the cast throws and the catch returns BFacets.NULL.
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

      // Only units and precision are kept, so min and max never reach the parameter editor.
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
    // A stopped point is left untouched and FALSE is reported rather than an exception.
    if (!target.isRunning()) return BBoolean.FALSE;
    if (!(target instanceof BNumericPoint))
      throw new IllegalArgumentException("Counter-Decrement cannot be invoked on " + target.getType());

    BNumericPoint pt = (BNumericPoint)target;
    Type t = pt.getProxyExt().getType();
    if (!t.is(BKnxProxyExt.TYPE))
      throw new IllegalArgumentException("Counter-Decrement cannot be invoked on proxy point type " + t);

    if (!arg.getType().is(pt.getStatusValue().getValueValue().getType()))
      throw new IllegalArgumentException("Invalid Counter-Decrement parameter type " +
                                          arg.getType() + " for " + pt);
    
    System.out.println("invoke:pt.getValue:"+pt.getNumeric() );
    System.out.println("invoke:arg:"+arg);
    BFacets pointFacets = pt.getSlotFacets(pt.getOutProperty());
    // A missing min or max facet becomes an infinity, so that bound is never crossed.
    double min = pointFacets.getd("min", Double.NEGATIVE_INFINITY);
    double max = pointFacets.getd("max", Double.POSITIVE_INFINITY);
    System.out.println("min:"+min+" max:"+max);
    double decr = ((BINumeric)arg).getNumeric();
    double now  = pt.getNumeric();
    System.out.println("now:"+now+" inc:"+decr);
    // Example: now 3, decrement 5 and min 0 give -2, which is below min, so the count is preset to
    // 0. Now 10 and decrement 2 stay in range, so the decrement is forwarded unchanged. The max
    // branch is taken only when the result exceeds max, as with a negative decrement.
    if (now - decr < min)
    ((BKnxProxyExt)pt.getProxyExt()).doPresetCount(BDouble.make(min), null);
    else if (now - decr > max)
    ((BKnxProxyExt)pt.getProxyExt()).doPresetCount(BDouble.make(max), null);
    else
      ((BKnxProxyExt)pt.getProxyExt()).doDecrementCount(arg, null);
    return BBoolean.TRUE;
  }

  @Override
  public javax.baja.sys.Type getReturnType()
  {
    return null;
  }

}
