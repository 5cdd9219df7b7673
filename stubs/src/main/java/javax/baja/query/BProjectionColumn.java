// Stand-in for the host framework: one selected column of a query: an expression and an optional name.
package javax.baja.query;

public class BProjectionColumn
{
  public BProjectionColumn(BExpression expr) { this.expr = expr; }

  public BExpression getColumnExpression() { return expr; }

  public BProjectionColumn as(String alias) { this.alias = alias; return this; }

  public String getAlias() { return alias; }

  private final BExpression expr;
  private String alias;
}
