// Stand-in for the host framework: the rows and columns a table shows.
package javax.baja.ui.table;

public abstract class TableModel
{
  public abstract int getRowCount();
  public abstract int getColumnCount();
  public abstract String getColumnName(int col);
  public abstract Object getValueAt(int row, int col);

  /** The object the row stands for. */
  public Object getSubject(int row) { return null; }

  /** The table showing this model. */
  public BTable getTable() { return table; }
  public TableSelection getSelection() { return table.getSelection(); }
  /** Tells the table that the rows changed. */
  public void updateTable(boolean keepSelection) { if (table != null && !keepSelection) table.getSelection().deselectAll(); }
  BTable table;
}
