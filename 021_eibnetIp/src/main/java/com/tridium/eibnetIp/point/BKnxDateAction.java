/*
 * Sets a date on a string point whose proxy extension is a KNX proxy. The parameter default is the
 * date held by the point's string proxy extension, or the current time if there is none. Both the
 * parameter editor and the proxy call use facets that show the date only. Invoke checks the target
 * and that the argument is a BAbsTime before passing it on.
 */
package com.tridium.eibnetIp.point;

import javax.baja.control.BStringPoint;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/** 
 * BKnxDateAction is used to set the date value of a KNX string point.
 *
 */
public class BKnxDateAction extends BKnxAction
{
////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////// 
public Type getType() { return TYPE; } 
public static final Type TYPE = Sys.loadType(BKnxDateAction.class);

  ////////////////////////////////////////////////////////////////
  // BAction
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getParameterType()
  {
    try
    {
      // A null type spec means no parameter type; resolution errors are printed and give null.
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
    BComponent parent = getParentComponent();
    if (parent != null)
    {
      if (parent.getType().is(BStringPoint.TYPE))
      {
        BStringPoint point = (BStringPoint)parent;
        // This cast assumes that a string point carrying this action has a BKnxStringProxyExt.
        BKnxStringProxyExt ext = (BKnxStringProxyExt)point.getProxyExt();
        BAbsTime date = ext.getKnxDate();
        if (date != null)
        {
          return date;
        }
      }
    }

    // Without a parent string point or a stored date, the current time is offered.
    return BAbsTime.now();
  }
  
  /**
   * Shared by getFacets and invoke, so the editor and the proxy extension use the same date-only
   * display.
   */
  static BFacets dateFacets =
      BFacets.make(BFacets.SHOW_DATE, BBoolean.TRUE,
                   BFacets.SHOW_TIME_ZONE, BBoolean.FALSE,
                   BFacets.SHOW_TIME, BBoolean.FALSE);

  @Override
  public BFacets getFacets()
  {
    return dateFacets;
  }
  
  @Override
  public BValue invoke(BComponent target, BValue arg)
  {
    if (!target.isRunning())
    {
      return BBoolean.FALSE;
    }

    if (!(target instanceof BStringPoint))
    {
      throw new IllegalArgumentException("Date cannot be invoked on " + target.getType());
    }

    BStringPoint pt = (BStringPoint)target;
    Type t = pt.getProxyExt().getType();
    if (!t.is(BKnxProxyExt.TYPE))
    {
      throw new IllegalArgumentException("Date cannot be invoked on proxy point type " + t);
    }

    // Only BAbsTime arguments are accepted, whatever the point's own value type.
    if (!arg.getType().is(BAbsTime.TYPE))
    {
      throw new IllegalArgumentException("Invalid Date parameter type " + arg.getType() + " for " + pt);
    }

    ((BKnxProxyExt)pt.getProxyExt()).doModifyDate(arg, dateFacets);

    return BBoolean.TRUE;
  }

  @Override
  public javax.baja.sys.Type getReturnType()
  {
    return null;
  }

}
