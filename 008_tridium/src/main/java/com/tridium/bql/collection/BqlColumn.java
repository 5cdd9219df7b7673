package com.tridium.bql.collection;

import javax.baja.collection.Column;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;

/**
 * BqlColumn is a column whose cell is computed from the row object.
 */
public abstract class BqlColumn
  implements Column
{
  public abstract BObject get(BObject row);

  public abstract int getFlags(BObject row);

  public abstract BFacets getFacets(BObject row);

  public String toString() { return getName(); }
}
