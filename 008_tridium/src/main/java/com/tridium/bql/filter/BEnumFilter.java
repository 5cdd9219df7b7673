/*
 * A component that filters an enum column against a list of allowed values stored as BEnum
 * children of its enumValues vector. The same list drives three forms: BQL predicate text, a query
 * expression tree, and a direct accept test, each an or over the listed values. enumType records
 * the enum the filter is for, but none of the three forms reads it.
 */
package com.tridium.bql.filter;

import javax.baja.bql.BIBqlFilter;
import javax.baja.query.BExpression;
import javax.baja.query.BIQueryFilter;
import javax.baja.query.util.ExpressionBuilder;
import javax.baja.query.util.Predicates;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BObject;
import javax.baja.sys.BVector;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BEnumFilter
 */
public class BEnumFilter
extends BComponent
implements BIBqlFilter, BIQueryFilter
{

///////////////////////////////////////////////////////////////
// Properties
///////////////////////////////////////////////////////////////
  
  /**
   * Enum type.
   */
  public static final Property enumType = newProperty(0, BDynamicEnum.DEFAULT, null);
  public BEnum getEnumType() { return (BEnum)get(enumType); }
  public void setEnumType(BEnum v) { set(enumType, v, null); }
  
  /**
   * Enum values.
   */
  public static final Property enumValues = newProperty(0, new BVector(), null);
  public BVector getEnumValues() { return (BVector)get(enumValues); }
  public void setEnumValues(BVector v) { set(enumValues, v, null); }
  
/////////////////////////////////////////////////////////////// 
// Type
/////////////////////////////////////////////////////////////// 

  @Override public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumFilter.class);

/////////////////////////////////////////////////////////////// 
// Constuctors
/////////////////////////////////////////////////////////////// 

  public BEnumFilter()
  {
  }

  /**
   * Construct from enum.
   */
  public BEnumFilter(BEnum e)
  {
    // Only the type is set; enumValues stays at its default vector until values are added.
    setEnumType(e);
  }
  
/////////////////////////////////////////////////////////////// 
// BObject interface
/////////////////////////////////////////////////////////////// 

  /**
   * Default initialization.
   */
  @Override public void init(BObject o)
  {
    // Requires o to be a BEnum, otherwise the cast throws. Only the type is set, and any existing
    // values are kept.
    BEnum e = (BEnum)o;
    setEnumType(e);
  }

////////////////////////////////////////////////////////////////
// BIBqlFilter interface
////////////////////////////////////////////////////////////////

  /**
   * Returns the filter converted to a SQL-like predicate that
   * can be included as part of the where expression.
   */
  public String getPredicate(String columnName)
  {
    StringBuffer s = new StringBuffer(64);
    // Only BEnum children of the vector are used; other children are ignored.
    BEnum[] enumArr = getEnumValues().getChildren(BEnum.class);
    

    if (enumArr.length > 0)
    {
      s.append("(");
    }

    for (int i=0; i<enumArr.length; ++i)
    {
      if (i > 0) s.append(" or ");
      s.append(columnName);
      s.append('.').append("ordinal ");
      // Values are compared by ordinal only. For example, values with ordinals 2 and 5 on column
      // mode give (mode.ordinal = 2 or mode.ordinal = 5).
      s.append('=').append(' ').append(enumArr[i].getOrdinal());
    } 

    if (enumArr.length > 0)
    {
      s.append(")");
    }

    // An empty value list yields an empty string, not null, and no parentheses.
    return s.toString();
  }
  
  /**
   * Returns the filter converted to an expression
   * that can be included as part of the where expression.
   */
  public BExpression getExpression(BExpression columnExpression)
  {
    ExpressionBuilder b = new ExpressionBuilder();
    BEnum[] enumArr = getEnumValues().getChildren(BEnum.class);
    
    // With no values there is no expression; callers must handle null, unlike getPredicate's empty
    // string.
    if (enumArr.length == 0)
    {
      return null;
    }

    for (int i=0; i<enumArr.length; ++i)
    {
      // Each equality gets its own newCopy of the column expression rather than sharing one node
      // across terms, and the terms are or-combined by the builder.
      b.or(Predicates.eq((BExpression)columnExpression.newCopy(), enumArr[i]));
    } 

    return b.getExpression();
  }

  /**
   * Returns true if this filter matches the specified value.
   */
  public boolean accept(BObject o)
  {
    // o must be a BEnum, otherwise the cast throws.
    BEnum x = (BEnum)o;
    BEnum[] enumArr = getEnumValues().getChildren(BEnum.class);
    
    for(int i=0; i<enumArr.length; i++)
    {
      BEnum e = enumArr[i];
      // Matches with equals on the whole enum, whereas getPredicate and getExpression use the
      // ordinal. With no values, nothing matches and the result is false.
      if (x.equals(e)) return true;
    }

    return false;
  }

}
