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

  /** The filter component, a BIBqlFilter such as BEnumFilter or BBitStringFilter. */
  public static final Property filter = newProperty(0, new BEnumFilter(), null);
  public BComponent getFilter() { return (BComponent)get(filter); }
  public void setFilter(BComponent v) { set(filter, v, null); }

  public BFilterEntry() {}

  public BFilterEntry(BComponent filter, boolean active)
  {
    setFilter(filter);
    setActive(active);
  }

  public BIBqlFilter toFilter()
  {
    return (BIBqlFilter)getFilter();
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
