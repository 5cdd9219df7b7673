// Stand-in for the host framework: a control point whose out is a Enum value.
package javax.baja.control;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEnumPoint extends BDiscretePoint
{
  public static final Property out = newProperty(0, new BStatusEnum(), null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumPoint.class);

  public javax.baja.status.BStatusEnum getOut() { return (javax.baja.status.BStatusEnum)get(out); }
}
