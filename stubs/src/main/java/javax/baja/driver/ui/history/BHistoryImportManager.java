// Stand-in for the host framework: the manager of the history imports of a device's history extension.
package javax.baja.driver.ui.history;

import javax.baja.job.BJob;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrModel;

public abstract class BHistoryImportManager extends BAbstractManager
{
  protected MgrModel makeModel() { return makeImportModel(); }
  protected abstract ImportModel makeImportModel();

  /** Discover runs the controller's discovery. */
  protected javax.baja.ui.Command[] makeCommands()
  {
    return new javax.baja.ui.Command[]
    {
      new javax.baja.ui.Command(this, "Discover", null, null, "")
      {
        public javax.baja.ui.CommandArtifact doInvoke() throws Exception { return ((ArchiveManagerController)getController()).doDiscover(null); }
      }
    };
  }

  /** Watches the job's state. */
  public void registerForComponentEvents(BJob job) { registerForComponentEvents(job, 0); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryImportManager.class);
}
