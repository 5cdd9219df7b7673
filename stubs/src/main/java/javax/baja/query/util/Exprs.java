// Stand-in for the host framework: factory of expression nodes.
package javax.baja.query.util;

import javax.baja.query.BExpression;
import javax.baja.query.expression.BBinaryExpression;
import javax.baja.query.expression.BSimpleExpression;
import javax.baja.query.expression.BUnaryExpression;
import javax.baja.sys.BObject;

public final class Exprs
{
  public static BExpression binary(BExpression lhs, String op, BExpression rhs) { return new BBinaryExpression(lhs, op, rhs); }
  public static BExpression unary(String op, BExpression operand) { return new BUnaryExpression(op, operand); }
  public static BExpression simple(BObject value) { return new BSimpleExpression(value); }

  private Exprs() {}
}
