package com.tridium.bql.filter;

import com.tridium.bql.compiler.BqlTokenizer;
import com.tridium.bql.compiler.ExprParser;
import com.tridium.bql.expression.BPath;

import javax.baja.bql.BIBqlFilter;
import javax.baja.query.BExpression;
import javax.baja.query.BIQueryFilter;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BFilterEntry is one named entry of a filter set: a filter on the field whose
 * name is the entry's name, used only while the entry is active.
 */
public class BFilterEntry
  extends BComponent
{
  public static final Property active = newProperty(0, false, null);
  public boolean getActive() { return getBoolean(active); }
  public void setActive(boolean v) { setBoolean(active, v, null); }

  public BFilterEntry() {}

  /** The filter is a child component, such as a BEnumFilter or BBitStringFilter. */
  public BFilterEntry(BComponent filter, boolean active)
  {
    add("filter", filter);
    setActive(active);
  }

  /** The first child that is a filter. */
  public BIBqlFilter toFilter()
  {
    BComponent[] kids = getChildComponents();
    for (int i = 0; i < kids.length; i++)
      if (kids[i] instanceof BIBqlFilter) return (BIBqlFilter)kids[i];
    throw new IllegalStateException("No filter in " + getName());
  }

  /** The filter as an expression on the entry's field, or null for no condition. */
  public BExpression getQueryPredicate()
  {
    BIBqlFilter f = toFilter();
    if (f instanceof BIQueryFilter)
      return ((BIQueryFilter)f).getExpression(new BPath(getName()));
    String bql = f.getPredicate(getName());
    if (bql == null || bql.isEmpty()) return null;
    return new ExprParser().parse(new BqlTokenizer(bql));
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFilterEntry.class);
}
