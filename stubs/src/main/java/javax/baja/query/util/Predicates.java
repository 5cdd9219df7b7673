// Stand-in for the host framework: factory of common predicates.
package javax.baja.query.util;

import javax.baja.query.BExpression;
import javax.baja.sys.BEnum;

public final class Predicates
{
  public static BExpression eq(BExpression e, BEnum value) { return Exprs.binary(e, "=", Exprs.simple(value)); }

  private Predicates() {}
}
