// Stand-in for the host framework: a service of the Workbench; started with the program that holds it (here the station start plays the Workbench),
// or by the WbServiceManager (the "tool:" ord scheme).
package javax.baja.workbench.tool;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BWbService
  extends BComponent
  implements BIService
{
  public static WbServiceManager getManager() { return WbServiceManager.INSTANCE; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbService.class);
}
