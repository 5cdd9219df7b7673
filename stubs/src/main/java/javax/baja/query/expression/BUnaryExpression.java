// Stand-in for the host framework: an operator with one operand.
package javax.baja.query.expression;

import javax.baja.query.BExpression;

public class BUnaryExpression extends BExpression
{
  public BUnaryExpression(String op, BExpression operand) { this.op = op; this.operand = operand; }

  public BExpression operand() { return operand; }
  public String op() { return op; }

  public BExpression newExprCopy() { return new BUnaryExpression(op, operand.newExprCopy()); }

  private final String op;
  private final BExpression operand;
}
