// Stand-in for the host framework: the commands of a manager.
package javax.baja.workbench.mgr;

public class MgrController
{
  public MgrController(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  private final BAbstractManager manager;

  /**
   * Asks how many new components of the first new type to add (the answer "cancel" adds none);
   * the rows of the edit are added when it is committed.
   */
  public MgrEdit promptForNew(javax.baja.sys.Context cx) throws Exception
  {
    MgrTypeInfo[] types = manager.getModel().getNewTypes();
    if (types.length == 0) types = manager.getNewTypesOf();
    if (types.length == 0) return null;
    String a = javax.baja.ui.BDialog.ask("New " + types[0] + " [count/cancel]").trim();
    if (a.equals("cancel")) return null;
    int n = a.isEmpty() ? 1 : Integer.parseInt(a);
    MgrEditRow.Edit edit = new MgrEditRow.Edit((javax.baja.sys.BComponent)manager.getCurrentValue());
    MgrEditRow[] rows = new MgrEditRow[n];
    for (int i = 0; i < n; ++i) rows[i] = new MgrEditRow(types[0].newInstance(), types[0].toString() + (i + 1), null, edit);
    return new MgrEdit(manager.getModel(), rows);
  }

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

  // Added for the ndriver managers (035): the commands, made once.
  public IMgrCommand[] getCommands() { if (commands == null) commands = makeCommands(); return commands; }
  private IMgrCommand[] commands;
}
