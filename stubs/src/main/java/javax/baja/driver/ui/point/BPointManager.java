// Stand-in for the host framework: the manager view of the proxy points of a device's points extension or point folder.
package javax.baja.driver.ui.point;

import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

public abstract class BPointManager extends BAbstractManager
{
  protected MgrModel makeModel() { return new PointModel(this); }
  protected MgrController makeController() { return new PointController(this); }

  /** Discover: the controller's discovery. */
  protected javax.baja.ui.Command[] makeCommands()
  {
    return new javax.baja.ui.Command[]
    {
      new javax.baja.ui.Command(this, "Discover", null, null, "")
      {
        public javax.baja.ui.CommandArtifact doInvoke() throws Exception { return ((PointController)getController()).doDiscover(null); }
      }
    };
  }
}
