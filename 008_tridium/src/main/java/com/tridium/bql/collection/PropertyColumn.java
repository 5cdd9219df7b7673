/*
 * Exposes one property as a column, looked up again by name on every row rather than by the stored
 * Property object, so rows of different types that share a property name each fill the cell. A row
 * that is not a BComplex, or has no slot found for the name, gives a null cell, zero flags and
 * null facets.
 */
package com.tridium.bql.collection;

import javax.baja.query.BNull;
import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

/**
 * PropertyColumn reads one property, by name, from each row.
 */
public class PropertyColumn
  extends BqlColumn
{
  public PropertyColumn(Property prop)
  {
    this.prop = prop;
  }

  public Property getProperty() { return prop; }

  public String getName() { return prop.getName(); }

  public String getDisplayName(Context cx) { return prop.getDefaultDisplayName(cx); }

  public BObject get(BObject row)
  {
    Property p = property(row);
    return p == null ? BNull.NULL : ((BComplex)row).get(p);
  }

  public int getFlags(BObject row)
  {
    Property p = property(row);
    return p == null ? 0 : ((BComplex)row).getFlags(p);
  }

  public BFacets getFacets(BObject row)
  {
    Property p = property(row);
    return p == null ? BFacets.NULL : ((BComplex)row).getSlotFacets(p);
  }

  /**
   * Shared by get, getFlags and getFacets; a null result is treated as missing by all three.
   */
  private Property property(BObject row)
  {
    return row instanceof BComplex ? ((BComplex)row).getProperty(prop.getName()) : null;
  }

  private final Property prop;
}
