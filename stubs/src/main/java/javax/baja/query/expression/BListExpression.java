// Stand-in for the host framework: a list of expressions (function parameters, an in list).
package javax.baja.query.expression;

import java.util.ArrayList;

import javax.baja.query.BExpression;

public class BListExpression extends BExpression
{
  public BListExpression() {}

  public void add(BExpression e) { list.add(e); }

  public BExpression[] getExpressions() { return list.toArray(new BExpression[0]); }

  public BExpression newExprCopy()
  {
    BListExpression c = new BListExpression();
    for (BExpression e : list) c.add(e.newExprCopy());
    return c;
  }

  private final ArrayList<BExpression> list = new ArrayList<>();
}
