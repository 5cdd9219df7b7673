// Stand-in for the host framework: a control point whose out is a String value.
package javax.baja.control;

import javax.baja.status.BStatusString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStringPoint extends BControlPoint
{
  public static final Property out = newProperty(0, new BStatusString(), null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStringPoint.class);

  public javax.baja.status.BStatusString getOut() { return (javax.baja.status.BStatusString)get(out); }
}
