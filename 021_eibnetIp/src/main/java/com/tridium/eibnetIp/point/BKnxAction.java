package com.tridium.eibnetIp.point;

import javax.baja.sys.BAction;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * A KNX action that a BKnxProxyExt adds to its point. It keeps the spec of its parameter type,
 * which the subclasses resolve into their parameter and return types.
 */
public abstract class BKnxAction
  extends BAction
{
  public static final Property parameterTypeSpec = newProperty(0, BTypeSpec.NULL, null);
  public BTypeSpec getParameterTypeSpec() { return (BTypeSpec)get(parameterTypeSpec); }
  public void setParameterTypeSpec(BTypeSpec v) { set(parameterTypeSpec, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKnxAction.class);
}
