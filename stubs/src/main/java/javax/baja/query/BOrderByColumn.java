// Stand-in for the host framework: one order-by key of a query.
package javax.baja.query;

public class BOrderByColumn
{
  public BOrderByColumn(BExpression expr, boolean ascending) { this.expr = expr; this.ascending = ascending; }

  public BExpression getColumnExpression() { return expr; }

  public boolean isAscending() { return ascending; }

  private final BExpression expr;
  private final boolean ascending;
}
