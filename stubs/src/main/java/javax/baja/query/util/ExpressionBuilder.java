// Stand-in for the host framework: joins predicates with and / or, left to right.
package javax.baja.query.util;

import javax.baja.query.BExpression;

public class ExpressionBuilder
{
  public ExpressionBuilder and(BExpression e) { expr = expr == null ? e : Exprs.binary(expr, "and", e); return this; }
  public ExpressionBuilder or(BExpression e) { expr = expr == null ? e : Exprs.binary(expr, "or", e); return this; }
  public BExpression getExpression() { return expr; }

  private BExpression expr;
}
