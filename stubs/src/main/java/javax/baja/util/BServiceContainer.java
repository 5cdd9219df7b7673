// Stand-in for the host framework: the station's folder of services, started before the rest.
package javax.baja.util;

import javax.baja.sys.BComponent;

public class BServiceContainer extends BComponent
{

  public javax.baja.sys.Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BServiceContainer.class);
}
