/*
 * Defines an action that writes a time value to a running string point through its KNX proxy
 * extension. The parameter type comes from the configured type spec, and the default comes from
 * the extension's current KNX time. The same time-only facets serve both the editor and the write.
 */
package com.tridium.eibnetIp.point;

import com.tridium.eibnetIp.datatypes.BKnxTime;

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
 * The KNX Time action allows a KNX user to instruct a KNX device
 * to set a string point to a given Time value.
 *
 */
public class BKnxTimeAction extends BKnxAction
{
  /**
   * Return TypeInfo.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKnxTimeAction.class);

  public Type getParameterType()
  { 
    try
    {
      // A null type spec means the action has no typed parameter. Any failure while resolving the
      // type also yields null.
      BTypeSpec typeSpec = getParameterTypeSpec();
      if (typeSpec.isNull()) return null;
      return getParameterTypeSpec().getResolvedType(); 
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    return null;
  }

  public BValue  getParameterDefault()  
  { 
    BComponent parent = getParentComponent();
    // Only a string-point parent is read. Otherwise, or when the extension holds no time, a new
    // BKnxTime becomes the default.
    if (parent!=null && parent.getType().is(BStringPoint.TYPE))
    {
      BStringPoint point = (BStringPoint) parent;
      BKnxStringProxyExt ext = (BKnxStringProxyExt)point.getProxyExt();
      BKnxTime time = ext.getKnxTime();
      if (time != null)
        return time;
    }
    return new BKnxTime();
  }

  /**
   * Shared by every instance: it shows the time and hides the date and time zone.
   */
  static BFacets timeFacets = BFacets.make("showDate", BBoolean.FALSE, "showTimeZone", BBoolean.FALSE, "showTime", BBoolean.TRUE);
  public BFacets getFacets()
  {
    return timeFacets;
  }

  public BValue invoke(BComponent target, BValue arg)
  {
    // if the station is down then fail silently
    if (!target.isRunning())
      return BBoolean.FALSE;

    if (!(target instanceof BStringPoint))
      throw new IllegalArgumentException("Time action cannot be invoked on " + target.getType());
    BStringPoint pt = (BStringPoint)target;
    Type t = pt.getProxyExt().getType();
    if (!t.is(BKnxProxyExt.TYPE))
      throw new IllegalArgumentException("Time action cannot be invoked on proxy point type " + t);
    // Both KNX times and absolute times are accepted. The argument is passed on as given, together
    // with the time-only facets.
    if (!arg.getType().is(BKnxTime.TYPE) && !arg.getType().is(BAbsTime.TYPE))
      throw new IllegalArgumentException("Invalid Time parameter type " + arg.getType() + " for " + pt);
    BKnxProxyExt ext = (BKnxProxyExt)pt.getProxyExt();
    ext.doModifyTime(arg, timeFacets);

    return BBoolean.TRUE;
  }

  @Override
  public Type getReturnType() { return null; }
}
