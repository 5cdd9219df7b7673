// Stand-in for the host framework: the commands of a point manager (discover).
package javax.baja.driver.ui.point;

import javax.baja.sys.Context;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;

public class PointController extends MgrController
{
  public PointController(BAbstractManager manager) { super(manager); }

  /** The Discover command. */
  public CommandArtifact doDiscover(Context cx) throws Exception { return null; }
}
