package com.tridium.report.exporters;

import com.tridium.data.BDataTable;

import javax.baja.file.ExportOp;
import javax.baja.report.grid.GridModel;
import javax.baja.sys.BObject;
import javax.baja.util.BFormat;

/**
 * The text of a grid: a table of its column names and, for each row, each cell's value as its
 * column's format gives it (or the value's own text when the column has no format).
 */
public final class BGridToText
{
  private BGridToText() {}

  public static BDataTable makeTable(GridModel model, ExportOp op)
  {
    int n = model.getColumnCount();
    String[] names = new String[n];
    for (int c = 0; c < n; ++c) names[c] = model.getColumnName(c);
    BDataTable table = new BDataTable(names, names);
    for (int r = 0; r < model.getRowCount(); ++r)
    {
      String[] cells = new String[n];
      for (int c = 0; c < n; ++c)
      {
        BObject v = model.getObjectAt(r, c);
        BFormat f = model.getColumnFormat(c);
        cells[c] = v == null ? "" : f == null || f.getPattern().isEmpty() ? v.toString(op) : f.format(v);
      }
      table.addRow(cells);
    }
    return table;
  }
}
