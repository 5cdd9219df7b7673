// Stand-in for the host framework: shows the chosen columns of another table model.
package javax.baja.ui.table;

public class DynamicTableModel
  extends TableModel
{
  public DynamicTableModel(TableModel model, int[] columns)
  {
    this.model = model;
    this.columns = columns;
  }

  public int getRowCount() { return model.getRowCount(); }
  public int getColumnCount() { return columns.length; }
  public String getColumnName(int col) { return model.getColumnName(columns[col]); }
  public Object getValueAt(int row, int col) { return model.getValueAt(row, columns[col]); }

  private final TableModel model;
  private final int[] columns;
}
