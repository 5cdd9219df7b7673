// Stand-in for the host framework: a control point whose out is a Boolean value.
package javax.baja.control;

import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBooleanPoint extends BDiscretePoint
{
  public static final Property out = newProperty(0, new BStatusBoolean(), null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBooleanPoint.class);

  public javax.baja.status.BStatusBoolean getOut() { return (javax.baja.status.BStatusBoolean)get(out); }
}
