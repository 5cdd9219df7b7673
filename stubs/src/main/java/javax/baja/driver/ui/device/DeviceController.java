// Stand-in for the host framework: the commands of a device manager (discover).
package javax.baja.driver.ui.device;

import javax.baja.sys.Context;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;

public class DeviceController extends MgrController
{
  public DeviceController(BAbstractManager manager) { super(manager); }

  /** The Discover command: the manager's learn shows what its discovery finds; a manager with no learn has no discovery. */
  public CommandArtifact doDiscover(Context cx) throws Exception
  {
    if (getManager().getLearn() == null) throw new IllegalStateException(getManager().getType() + " has no discovery");
    return null;
  }
}
