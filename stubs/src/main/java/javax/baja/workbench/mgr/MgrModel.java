// Stand-in for the host framework: the table of a manager: the components of its container.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.CommandArtifact;

public abstract class MgrModel
{
  protected MgrModel(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  protected abstract MgrColumn[] makeColumns();

  public MgrColumn[] getColumns() { if (columns == null) columns = makeColumns(); return columns; }

  /** The rows: the child components of the container that the new types match. */
  public BComponent[] getRows()
  {
    List<BComponent> l = new ArrayList<>();
    BComponent c = (BComponent)manager.getCurrentValue();
    if (c != null)
      for (BComponent k : c.getChildComponents())
      {
        if (included(k)) { l.add(k); continue; }
        for (MgrTypeInfo t : manager.getNewTypesOf()) if (t.isMatchable(k)) { l.add(k); break; }
      }
    return l.toArray(new BComponent[0]);
  }

  /** Adds the new components of the rows to the container. */
  public CommandArtifact addInstances(MgrEditRow[] rows, Context cx) throws Exception
  {
    BComponent[] values = new BComponent[rows.length];
    String[] names = new String[rows.length];
    for (int i = 0; i < rows.length; ++i) { values[i] = rows[i].getTarget(); names[i] = rows[i].getName(); }
    if (rows.length > 0) new Mark(values, names).moveTo(rows[0].getEdit().getAddContainer(), cx);
    return null;
  }

  private final BAbstractManager manager;
  private MgrColumn[] columns;

  /** The types of new rows that the model offers (none unless a model names them). */
  public MgrTypeInfo[] getNewTypes() { return new MgrTypeInfo[0]; }

  /** The types of the children that are rows. */
  public javax.baja.sys.Type[] getIncludeTypes() { return new javax.baja.sys.Type[0]; }
  private boolean included(BComponent k)
  {
    for (javax.baja.sys.Type t : getIncludeTypes()) if (k.getType().is(t)) return true;
    return false;
  }

  /** The table of the rows. */
  public Table getTable() { return new Table(); }
  public class Table
  {
    public Table getComponentModel() { return this; }
    public BComponent[] getRows() { return MgrModel.this.getRows(); }
  }

  /** The container the manager shows. */
  public BComponent getTarget() { return (BComponent)manager.getCurrentValue(); }
}
