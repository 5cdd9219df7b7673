// Stand-in for the host framework: an operator with two operands.
package javax.baja.query.expression;

import javax.baja.query.BExpression;

public class BBinaryExpression extends BExpression
{
  public BBinaryExpression(BExpression lhs, String op, BExpression rhs) { this.lhs = lhs; this.op = op; this.rhs = rhs; }

  public BExpression lhs() { return lhs; }
  public BExpression rhs() { return rhs; }
  public String op() { return op; }

  public BExpression newExprCopy() { return new BBinaryExpression(lhs.newExprCopy(), op, rhs.newExprCopy()); }

  private final BExpression lhs;
  private final String op;
  private final BExpression rhs;
}
