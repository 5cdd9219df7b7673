// Stand-in for the host framework: a table model holding its rows.
package javax.baja.ui.table;

import java.util.ArrayList;
import java.util.List;

public class DefaultTableModel
  extends TableModel
{
  public DefaultTableModel(String[] columnNames) { this.columnNames = columnNames; }

  public void addRow(Object[] row) { rows.add(row); }

  public int getRowCount() { return rows.size(); }
  public int getColumnCount() { return columnNames.length; }
  public String getColumnName(int col) { return columnNames[col]; }
  public Object getValueAt(int row, int col) { return rows.get(row)[col]; }

  /** Tells the tables on this model that its rows changed; they read it anew when shown. */
  public void updateTable(boolean keepSelection) {}

  private final String[] columnNames;
  private final List<Object[]> rows = new ArrayList<>();
}
