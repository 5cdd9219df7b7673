// Stand-in for the host framework: what a table does on the user's input to its cells.
package javax.baja.ui.table;

import javax.baja.ui.event.BMouseEvent;

public class TableController
{
  /** The host calls it when the mouse is released on a cell. */
  public void mouseReleased(BMouseEvent event, int row, int col) { cellReleased(event, row, col); }

  protected void cellReleased(BMouseEvent event, int row, int col) {}

  public BTable getTable() { return table; }
  BTable table;
}
