// Stand-in for the host framework: a literal value in an expression.
package javax.baja.query.expression;

import javax.baja.query.BExpression;
import javax.baja.sys.BObject;

public class BSimpleExpression extends BExpression
{
  public BSimpleExpression(BObject value) { this.value = value; }

  public BObject getSimpleValue() { return value; }

  public BExpression newExprCopy() { return new BSimpleExpression(value); }

  private final BObject value;
}
