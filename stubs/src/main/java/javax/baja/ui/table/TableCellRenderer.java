// Stand-in for the host framework: paints the cells of a table, its text in the brushes of the cell's state.
package javax.baja.ui.table;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.Graphics;

public class TableCellRenderer
{
  /**
   * This stub returns fixed colours and a fixed font, where the framework's renderer takes them
   * from the look and feel in use.
   */
  public BBrush getForeground(Cell cell) { return BColor.black.toBrush(); }
  public BBrush getBackground(Cell cell) { return BColor.white.toBrush(); }
  public BBrush getSelectionForeground(Cell cell) { return BColor.white.toBrush(); }
  public BBrush getSelectionBackground(Cell cell) { return BColor.make(0, 0, 128).toBrush(); }

  public double getPreferredCellWidth(Cell cell) { return FONT.width(cell.text()) + 4; }

  public void paintCellBackground(Graphics g, Cell cell)
  {
    g.setBrush(cell.selected ? getSelectionBackground(cell) : getBackground(cell));
    g.fillRect(0, 0, cell.width, cell.height);
  }

  public void paintCell(Graphics g, Cell cell)
  {
    g.setBrush(cell.selected ? getSelectionForeground(cell) : getForeground(cell));
    g.setFont(FONT);
    g.drawString(cell.text(), 2, cell.height - 4);
  }

  /** One cell: its place, value and whether it is selected. */
  public static class Cell
  {
    public Cell(int row, int column, Object value, boolean selected, double width, double height)
    {
      this.row = row; this.column = column; this.value = value; this.selected = selected; this.width = width; this.height = height;
    }
    String text() { return value == null ? "" : value.toString(); }
    public final int row, column;
    public final Object value;
    public final boolean selected;
    public final double width, height;
  }

  private static final BFont FONT = BFont.make("12pt SansSerif");
}
