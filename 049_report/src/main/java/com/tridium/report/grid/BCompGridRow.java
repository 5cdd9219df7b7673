package com.tridium.report.grid;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A row of a component grid: the ord of its source.
 */
@NiagaraType
public class BCompGridRow
  extends BComponent
{
  public static final Property ord = newProperty(0, BOrd.NULL, null);
  public BOrd getOrd() { return (BOrd)get(ord); }
  public void setOrd(BOrd v) { set(ord, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCompGridRow.class);

  /** The source ords of the row: its ord, or none when it is null. */
  public BOrd[] getOrds(BObject base, Context cx)
  {
    return getOrd().isNull() ? new BOrd[0] : new BOrd[] { getOrd() };
  }
}
