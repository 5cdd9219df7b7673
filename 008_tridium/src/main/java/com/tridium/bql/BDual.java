package com.tridium.bql;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BDual is the one row of the dual extent, for queries that read no objects,
 * such as select 1 + 2 from bql:Dual.
 */
public class BDual
  extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDual.class);
}
