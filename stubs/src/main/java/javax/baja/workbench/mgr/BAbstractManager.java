// Stand-in for the host framework: a manager view: a table of the components of a container
// (model), a table of discoveries (learn), commands (controller) and the state kept per ord. It
// hears the events of the components it registers for.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;
import javax.baja.workbench.view.BWbView;

public abstract class BAbstractManager extends BWbView
{
  protected abstract MgrModel makeModel();
  protected MgrLearn makeLearn() { return null; }
  protected MgrController makeController() { return new MgrController(this); }
  protected MgrState makeState() { return new MgrState(); }

  public MgrModel getModel() { if (model == null) model = makeModel(); return model; }
  public MgrLearn getLearn() { if (learn == null) learn = makeLearn(); return learn; }
  public MgrController getController() { if (controller == null) controller = makeController(); return controller; }
  public MgrState getState() { if (state == null) state = makeState(); return state; }

  /** The types the user can add; none unless the manager says. */
  protected MgrTypeInfo[] getNewTypesOf() { return new MgrTypeInfo[0]; }

  protected void doLoadValue(BObject value, Context cx)
  {
    registerForComponentEvents((BComponent)value, 1);
    getModel().getColumns();
    if (getLearn() != null) getLearn().getColumns();
    javax.baja.ui.BToolBar bar = new javax.baja.ui.BToolBar();
    java.util.Set<String> labels = new java.util.HashSet<>();
    for (javax.baja.ui.Command c : makeCommands()) if (labels.add(c.getLabel())) bar.add(null, new javax.baja.ui.BButton(c));
    for (MgrController.IMgrCommand c : getController().getCommands())
      if (c instanceof javax.baja.ui.Command && labels.add(((javax.baja.ui.Command)c).getLabel())) bar.add(null, new javax.baja.ui.BButton((javax.baja.ui.Command)c));
    setContent(bar);
  }

  /** The commands of the manager's tool bar (New); the controller's commands follow them. */
  protected javax.baja.ui.Command[] makeCommands() { return new javax.baja.ui.Command[] { makeNewCommand() }; }

  /** New: the rows that the controller's promptForNew gives are added. */
  protected javax.baja.ui.Command makeNewCommand()
  {
    return new javax.baja.ui.Command(this, "New", null, null, "")
    {
      public javax.baja.ui.CommandArtifact doInvoke() throws Exception
      {
        MgrEdit edit = getController().promptForNew(null);
        if (edit != null) edit.commit(null);
        return null;
      }
    };
  }

  /** The tables: the components of the container, then the discoveries (existing ones marked). */
  protected String describe()
  {
    StringBuilder s = new StringBuilder(getType().getTypeName());
    table(s, "row", getModel().getColumns(), getModel().getRows());
    if (getLearn() != null)
      for (Object d : getLearn().getRoots())
        table(s, getLearn().getExisting(d) != null ? "discovered (existing)" : "discovered", getLearn().getColumns(), new Object[] { d });
    return s.toString();
  }

  private static void table(StringBuilder s, String kind, MgrColumn[] cols, Object[] rows)
  {
    for (Object r : rows)
    {
      s.append("\n  ").append(kind).append(':');
      for (MgrColumn c : cols) s.append(' ').append(c.getName()).append('=').append(c.toDisplayString(r));
    }
  }

  public void registerForComponentEvents(BComponent[] components, int depth) { for (BComponent c : components) registerForComponentEvents(c, depth); }

  /** Hears the events of the component and of its children down to the depth. */
  public void registerForComponentEvents(BComponent c, int depth)
  {
    if (c == null) return;
    subscriber.subscribe(c);
    if (depth > 1) for (BComponent k : c.getChildComponents()) registerForComponentEvents(k, depth - 1);
  }

  public void handleComponentEvent(BComponentEvent event) {}

  /** The user leaves the view: the state is saved for the ord. */
  public void deactivated() { getState().saveForOrd(this); }

  private final Subscriber subscriber = new Subscriber()
  {
    public void event(BComponentEvent e) { handleComponentEvent(e); }
  };
  private MgrModel model;
  private MgrLearn learn;
  private MgrController controller;
  private MgrState state;
}
