package com.tridium.bql;

import com.tridium.bql.expression.BPath;

import java.util.HashSet;
import java.util.Set;

import javax.baja.query.BExpression;
import javax.baja.query.expression.BBinaryExpression;
import javax.baja.query.expression.BUnaryExpression;

public class IndexUtil
{

  ////////////////////////////////////////////////////////////////
  // Indexing Methods
  ////////////////////////////////////////////////////////////////

  /**
   * Returns a string list of the indexes used on the expression
   */
  public String[] indexes(BExpression expr)
  {
    // The set belongs to the instance, so calls on one instance share and clear it.
    indexes.clear();
    index(expr);
    // Repeated paths collapse to one entry, and the order of the result is not defined.
    return (String[])indexes.toArray(new String[indexes.size()]);
  }

  /**
   * Collect the path expressions found in expr into the index set.
   */
  protected void index(BExpression expr)
  {
    // Only paths and the operands of unary and binary expressions are searched; other expression
    // kinds add nothing.
    if (expr instanceof BPath)
    { indexes.add(expr.toString()); }
    else if (expr instanceof BBinaryExpression)
    {
      BBinaryExpression binary = (BBinaryExpression)expr;
      index(binary.lhs());
      index(binary.rhs());
    }
    else if (expr instanceof BUnaryExpression)
    {
      BUnaryExpression unary = (BUnaryExpression)expr;
      index(unary.operand());
    }
  }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  /**
   * set of string indexes
   */
  protected final Set indexes = new HashSet();
}
