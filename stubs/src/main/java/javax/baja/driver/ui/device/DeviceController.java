// Stand-in for the host framework: the commands of a device manager (discover).
package javax.baja.driver.ui.device;

import javax.baja.sys.Context;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;

public class DeviceController extends MgrController
{
  public DeviceController(BAbstractManager manager) { super(manager); }

  /** The Discover command. */
  public CommandArtifact doDiscover(Context cx) throws Exception { return null; }
}
