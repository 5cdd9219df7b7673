// Stand-in for the host framework: the client environment a box session was opened from (e.g. a browser).
package javax.baja.box;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBoxClientEnv extends BStruct
{
  public static final Property name = newProperty(0, "browser", null);
  public String getName() { return getString(name); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBoxClientEnv.class);
}
