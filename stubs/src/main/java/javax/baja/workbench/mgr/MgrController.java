// Stand-in for the host framework: the commands of a manager.
package javax.baja.workbench.mgr;

public class MgrController
{
  public MgrController(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  private final BAbstractManager manager;

  // Added for the EDE managers (006): the controller's commands and the bar that shows them.
  public interface IMgrCommand {}

  protected IMgrCommand[] makeCommands() { return new IMgrCommand[0]; }

  /** Brings the commands' enabled states up to date. */
  public void updateCommands() {}

  public javax.baja.ui.BWidget makeActionBar() { return makeActionPane(makeCommands()); }

  /** A bar with a button for each command. */
  protected javax.baja.ui.BWidget makeActionPane(IMgrCommand[] commands)
  {
    javax.baja.ui.BToolBar bar = new javax.baja.ui.BToolBar();
    for (IMgrCommand c : commands) if (c instanceof javax.baja.ui.Command) bar.add(null, new javax.baja.ui.BButton((javax.baja.ui.Command)c));
    return bar;
  }
}
