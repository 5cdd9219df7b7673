// Stand-in for the host framework: a node of a query expression tree.
package javax.baja.query;

import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;

public abstract class BExpression extends BStruct
{
  /** A deep copy of this expression tree. */
  public abstract BExpression newExprCopy();

  public BValue newCopy(boolean exact) { return newExprCopy(); }
}
