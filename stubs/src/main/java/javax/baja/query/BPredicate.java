// Stand-in for the host framework: a boolean query expression (a where clause).
package javax.baja.query;

public class BPredicate
{
  public BPredicate(BExpression expr) { this.expr = expr; }

  public BExpression getExpression() { return expr; }

  private final BExpression expr;
}
