// Stand-in for the host framework: a table widget showing its model's rows.
package javax.baja.ui.table;

import javax.baja.ui.BWidget;

public class BTable
  extends BWidget
{
  /**
   * This stub only keeps the model, selection and settings and draws nothing, unlike the
   * framework's table widget, which paints the model's rows.
   */
  public BTable(TableModel model) { this.model = model; model.table = this; }

  public TableModel getModel() { return model; }
  public void setMultipleSelection(boolean multiple) { this.multiple = multiple; }

  protected String describe()
  {
    StringBuilder s = new StringBuilder("table:");
    for (int c = 0; c < model.getColumnCount(); c++) s.append(" | ").append(model.getColumnName(c));
    for (int r = 0; r < model.getRowCount(); r++)
    {
      s.append("\n    row ").append(r).append(':');
      for (int c = 0; c < model.getColumnCount(); c++) s.append(" | ").append(model.getValueAt(r, c));
    }
    return s.toString();
  }

  private TableModel model;
  private boolean multiple;

  public BTable(TableModel model, TableController controller) { this(model); this.controller = controller; controller.table = this; }
  public TableController getController() { return controller; }
  public void setCellRenderer(TableCellRenderer renderer) { this.renderer = renderer; }
  public TableCellRenderer getCellRenderer() { return renderer; }
  public void setOptionsButtonVisible(boolean visible) { this.optionsButtonVisible = visible; }
  private TableController controller;
  private TableCellRenderer renderer;
  private boolean optionsButtonVisible = true;
  public TableSelection getSelection() { return selection; }
  public void setModel(TableModel model) { this.model = model; model.table = this; selection.deselectAll(); }
  private final TableSelection selection = new TableSelection();
}
