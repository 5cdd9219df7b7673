// Stand-in for the host framework: a filter that gives a query expression on a column.
package javax.baja.query;

public interface BIQueryFilter
{
  BExpression getExpression(BExpression columnExpression);
}
