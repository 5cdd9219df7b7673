// Stand-in for the host framework: a double value with a status.
package javax.baja.status;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusNumeric extends BStatusValue
{
  public static final Property value = newProperty(0, 0.0, null);

  public BStatusNumeric() {}
  public BStatusNumeric(double v) { setDouble(value, v); }
  public BStatusNumeric(double v, BStatus s) { setDouble(value, v); setStatus(s); }

  public double getValue() { return getDouble(value); }
  public double getNumeric() { return getValue(); }
  public void setValue(double v) { setDouble(value, v); }
  public Property getValueProperty() { return value; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusNumeric.class);
}
