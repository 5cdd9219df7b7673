// Stand-in for the host framework: offnormal when the value leaves the range between the low and high limits.
package javax.baja.alarm.ext.offnormal;

import javax.baja.alarm.ext.BOffnormalAlgorithm;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BOutOfRangeAlgorithm extends BOffnormalAlgorithm
{
  public static final Property highLimit = newProperty(0, 100.0, null);
  public double getHighLimit() { return getDouble(highLimit); }
  public static final Property lowLimit = newProperty(0, 0.0, null);
  public double getLowLimit() { return getDouble(lowLimit); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOutOfRangeAlgorithm.class);
}
