// Stand-in for the host framework: the rows of a manager's add or edit dialog, added when committed.
package javax.baja.workbench.mgr;

import javax.baja.sys.Context;

public class MgrEdit
{
  public MgrEdit(MgrModel model, MgrEditRow[] rows) { this.model = model; this.rows = rows; }

  public int getRowCount() { return rows.length; }
  public MgrEditRow getRow(int i) { return rows[i]; }

  /** Adds the new components of the rows to the manager's component. */
  public void commit(Context cx) throws Exception { model.addInstances(rows, cx); }

  private final MgrModel model;
  private final MgrEditRow[] rows;
}
