package com.tridium.report.grid;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * A column of a component grid: its title, the ord of its value relative to each row's source
 * (e.g. "slot:out"), and the format of the value.
 */
@NiagaraType
public class BCompGridColumn
  extends BComponent
{
  public static final Property title = newProperty(0, "", null);
  public static final Property ord = newProperty(0, BOrd.NULL, null);
  public static final Property format = newProperty(0, BFormat.DEFAULT, null);

  public BOrd getOrd() { return (BOrd)get(ord); }
  public BFormat getFormat() { return (BFormat)get(format); }

  /** The title, else the slot name. */
  public String getDisplayName()
  {
    String t = getString(title);
    return t.isEmpty() ? getName() : t;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCompGridColumn.class);
}
