// Stand-in for the host framework: factory of projection columns.
package javax.baja.query.util;

import javax.baja.query.BExpression;
import javax.baja.query.BProjectionColumn;

public final class Columns
{
  public static BProjectionColumn make(BExpression expr) { return new BProjectionColumn(expr); }

  private Columns() {}
}
