package com.tridium.smartTableHx;

import java.util.ArrayList;
import java.util.List;

/** The rows of a smart table as text: the column header row and the data rows. */
public class TableContents
{
  public static class Td
  {
    public Td(String text) { this.text = text; }
    public String text;
  }

  public static class Tr
  {
    public Tr(String id) { this.id = id; }
    public Tr add(String text) { td.add(new Td(text)); return this; }
    public String id;
    public List<Td> td = new ArrayList<>();
    public boolean hidden;
  }

  /** A table with the same columns and no rows. */
  public TableContents getBasicCopy()
  {
    TableContents c = new TableContents();
    c.columns = columns;
    return c;
  }

  /** The rows of page {@code idx0} (0-based) of {@code size} rows each. */
  public TableContents getPage(int idx0, int size)
  {
    TableContents c = getBasicCopy();
    int from = Math.max(0, idx0) * Math.max(1, size);
    for (int i = from; i < tr.size() && i < from + size; ++i) c.tr.add(tr.get(i));
    return c;
  }

  public Tr columns = new Tr("columns");
  public List<Tr> tr = new ArrayList<>();
}
