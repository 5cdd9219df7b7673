// Stand-in for the host framework: a control point whose out is a Numeric value.
package javax.baja.control;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNumericPoint extends BControlPoint
{
  public static final Property out = newProperty(0, new BStatusNumeric(), null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumericPoint.class);

  public javax.baja.status.BStatusNumeric getOut() { return (javax.baja.status.BStatusNumeric)get(out); }
  public double getNumeric() { return getOut().getValue(); }
}
