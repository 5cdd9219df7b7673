// Stand-in for the host framework: a function call in a query expression.
package com.tridium.query.expression;

import javax.baja.query.BExpression;
import javax.baja.query.expression.BListExpression;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.util.BTypeSpec;

public abstract class BFunction extends BExpression
{
  public String getFunction() { return function; }
  public void setFunction(String f) { function = f; }
  public BListExpression getParameterList() { return params; }
  public void setParameterList(BListExpression p) { params = p; }
  public boolean isDistinct() { return distinct; }
  public void setDistinct(boolean d) { distinct = d; }
  public BTypeSpec getReturnType() { return returnType; }
  public void setReturnType(BTypeSpec t) { returnType = t; }

  /** The value of the function on the object; the subclass knows how. */
  public BObject evaluate(BObject o, Context cx) { throw new UnsupportedOperationException(function); }

  private String function;
  private BListExpression params = new BListExpression();
  private boolean distinct;
  private BTypeSpec returnType;
}
