/*
 * A component whose child properties are filter entries, each named after the column it filters.
 * It combines the active entries with and in three ways: as BQL text, as a BPredicate, or by
 * testing an object's same-named properties with accept. Each method walks the properties in slot
 * order, and every cast to BFilterEntry relies on isChildLegal having kept other children out.
 * getPredicate, getQueryPredicate and accept call loadSlots before walking; anyActive and toString
 * do not.
 */
package com.tridium.bql.filter;

import javax.baja.bql.BIBqlFilter;
import javax.baja.query.BExpression;
import javax.baja.query.BPredicate;
import javax.baja.query.util.ExpressionBuilder;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BFilterSet
 */
public class BFilterSet
extends BComponent
{

/////////////////////////////////////////////////////////////// 
// Type
/////////////////////////////////////////////////////////////// 

  public static final Type TYPE = Sys.loadType( BFilterSet.class );
  @Override
  public Type getType() { return TYPE; }

/////////////////////////////////////////////////////////////// 
// BComponent
/////////////////////////////////////////////////////////////// 

  /**
   * Only children of type {@code BFilterEntry} are legal.
   */
  public boolean isChildLegal(BComponent child)
  {
    return child instanceof BFilterEntry;
  }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  @Override public String toString(Context cx)
  {
    StringBuffer s = new StringBuffer(128);
    SlotCursor c = getProperties();
    while (c.next(BFilterEntry.class))
    {
      // Produces name:value; for each entry, with the value's own string form.
      s.append(c.property().getName()).append(':').append(c.get()).append(';');
    }
    return s.toString();
  }

  /**
   * Returns true if any of the child entries are active.
   */
  public boolean anyActive()
  {
    SlotCursor c = this.getProperties();
    while (c.next())
    {
      // Casts every property, so a property that is not a BFilterEntry would throw
      // ClassCastException here.
      BFilterEntry entry = (BFilterEntry)c.get();
      
      if (entry.getActive())
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Returns a predicate based on the filter
   */
  public String getPredicate()
  {
    StringBuffer bql = new StringBuffer(64);
    
    this.loadSlots();
    
    SlotCursor c = this.getProperties();
    while (c.next())
    {
      BFilterEntry entry = (BFilterEntry)c.get();
      
      if (entry.getActive())
      {
        // The property name is used as the column name, so an entry named status yields a
        // predicate on status.
        BIBqlFilter filter = entry.toFilter();
        
        String ftxt = filter.getPredicate(c.property().getName());
        // Entries whose filter contributes nothing, returning null or empty text, are skipped so
        // no empty () or dangling " and " appears.
        if (ftxt == null || ftxt.length() == 0)
        {
          continue;
        }
        
        if (bql.length() != 0)
        {
          bql.append(" and ");
        }
        // Each term is parenthesized before joining, so inner or-groups keep their meaning. For
        // example, two entries give (a) and (b). With no active entries the result is an empty
        // string.
        bql.append('(').append(ftxt).append(')');
        
      }
    }

    return bql.toString();
  }
  
  /**
   * Returns a predicate based on the filter
   */
  public BPredicate getQueryPredicate()
  {
    ExpressionBuilder b = new ExpressionBuilder();
    
    this.loadSlots();
    
    SlotCursor c = this.getProperties();
    while (c.next())
    {
      BFilterEntry entry = (BFilterEntry)c.get();
      
      if (entry.getActive())
      {
        
        // Entries returning a null expression, such as an enum filter with no values, are left out
        // of the and-chain.
        BExpression e = entry.getQueryPredicate();
        if (e != null)
        {
          b.and(e);
        }
        
      }
    }

    // A BPredicate is returned even when no entry contributed an expression.
    return new BPredicate(b.getExpression());
  }

  /**
   * Return true if the object is accepted by every active child {@code BFilterEntry}.
   */
  public boolean accept(BComplex obj)
  {
    this.loadSlots();
    
    boolean retVal = true;
    SlotCursor c = this.getProperties();
    while (c.next())
    {
      BFilterEntry entry = (BFilterEntry)c.get();
      
      if (entry.getActive())
      {
        BIBqlFilter filter = entry.toFilter();

        // The value passed to the filter is the object's property with the same name as the entry.
        BObject value = obj.get(c.property().getName());
        
        // Once one filter rejects, && skips accept on the remaining filters. With no active
        // entries the result stays true.
        retVal = retVal && filter.accept(value);
      }
    }
    return retVal;
  }
}
