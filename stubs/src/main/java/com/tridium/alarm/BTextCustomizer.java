// Stand-in for the host framework: changes a text (prepends, appends or replaces it) by a format.
package com.tridium.alarm;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

public class BTextCustomizer extends BStruct
{
  public static final Property operation = newProperty(0, BTextOp.none, null);
  public static final Property format = newProperty(0, BFormat.DEFAULT, null);

  public BTextCustomizer() {}
  public BTextCustomizer(BTextOp op, BFormat fmt) { set(operation, op, null); set(format, fmt, null); }

  public BTextOp getOperation() { return (BTextOp)get(operation); }
  public BFormat getFormat() { return (BFormat)get(format); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextCustomizer.class);
}
