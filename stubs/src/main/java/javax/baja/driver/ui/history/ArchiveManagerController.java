// Stand-in for the host framework: the commands of a history import manager.
package javax.baja.driver.ui.history;

import javax.baja.sys.Context;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.MgrCommand;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrToggleCommand;

public class ArchiveManagerController extends MgrController
{
  public ArchiveManagerController(BHistoryImportManager manager)
  {
    super(manager);
    learnMode = new MgrToggleCommand(manager, "Learn Mode");
    cancel = new MgrCommand(manager, "Cancel");
  }

  /** Discover shows the discovery pane. */
  public CommandArtifact doDiscover(Context cx) throws Exception { learnMode.setSelected(true); return null; }

  public MgrToggleCommand learnMode;
  public MgrCommand cancel;
}
