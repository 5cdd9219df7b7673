// Stand-in for the host framework: a Workbench tool that runs as a service of the Workbench (not of a station),
// started and found through the WbServiceManager and the "tool:" ord scheme.
package javax.baja.workbench.tool;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BWbService extends BComponent
{
  public void serviceStarted() throws Exception {}
  public void serviceStopped() throws Exception {}

  public static WbServiceManager getManager() { return WbServiceManager.INSTANCE; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbService.class);
}
