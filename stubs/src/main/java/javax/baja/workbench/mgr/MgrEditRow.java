// Stand-in for the host framework: a row of the add dialog: the new component, its name and the
// discovery it was made from.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

public class MgrEditRow
{
  public MgrEditRow(BComponent target, String name, Object discovery, Edit edit)
  {
    this.target = target; this.name = name; this.discovery = discovery; this.edit = edit;
  }

  public BComponent getTarget() { return target; }
  public String getName() { return name; }
  public Object getDiscovery() { return discovery; }
  public Edit getEdit() { return edit; }

  /** Sets the cell: the column's property of the new component. */
  public void setCell(MgrColumn column, BValue value)
  {
    if (column instanceof MgrColumn.Prop) target.set(((MgrColumn.Prop)column).getProperty(), value);
  }

  /** The add dialog: where the new components go. */
  public static class Edit
  {
    public Edit(BComponent addContainer) { this.addContainer = addContainer; }
    public BComponent getAddContainer() { return addContainer; }
    private final BComponent addContainer;
  }

  private final BComponent target;
  private String name;
  private final Object discovery;
  private final Edit edit;

  /** The name the new component gets unless the user gives another. */
  public void setDefaultName(String name) { this.name = name; }
  /** The value of the row in the column at the index of the manager's columns, or null. */
  public BValue getCell(int index) { return cellsByIndex.get(index); }
  public void setCell(int index, BValue value) { cellsByIndex.put(index, value); }
  public void setName(String name) { this.name = name; }
  private final java.util.Map<Integer, BValue> cellsByIndex = new java.util.HashMap<>();
}
