/*
 * Represents a function that is evaluated once per row and can make an independent copy of itself.
 * ExprEngine.call runs it by finding a matching static method on the library type and invoking it.
 * Copying carries over the function's library, name, distinct flag and return type, and gives the
 * copy its own parameter list.
 */
package com.tridium.bql.expression;

import javax.baja.query.BExpression;
import javax.baja.query.expression.BListExpression;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * A function evaluated per row: a public static method of the library type,
 * called by ExprEngine with the evaluated parameters.
 */
public class BScalarFunction
  extends BBqlFunction
{
  public BScalarFunction() {}

  public BScalarFunction(BTypeSpec libType, String functionName, BListExpression params)
  {
    super(libType, functionName, params);
  }

  /**
   * Lets callers tell per-row functions apart from functions whose result depends on many rows.
   */
  public boolean isScalar() { return true; }

  public BExpression newExprCopy()
  {
    // The parameters go through copy rather than being shared, so later edits to the copy's list
    // do not reach this function's list.
    BScalarFunction f = new BScalarFunction(getLib(), getFunction(), copy(getParameterList()));
    f.setDistinct(isDistinct());
    f.setReturnType(getReturnType());
    return f;
  }

  static BListExpression copy(BListExpression list)
  {
    // Fills a new list with each element's newExprCopy, in the same order; an empty list gives an
    // empty copy.
    BListExpression c = new BListExpression();
    BExpression[] es = list.getExpressions();
    for (int i = 0; i < es.length; i++) c.add(es[i].newExprCopy());
    return c;
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BScalarFunction.class);
}
