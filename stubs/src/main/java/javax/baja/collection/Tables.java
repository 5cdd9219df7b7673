// Stand-in for the host framework: table helpers.
package javax.baja.collection;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;

public final class Tables
{
  /** All rows of the table read into memory, with its columns and cells. */
  @SuppressWarnings("unchecked")
  public static <T extends BIObject> BIRandomAccessTable<T> slurp(BITable<T> table)
  {
    if (table instanceof BIRandomAccessTable) return (BIRandomAccessTable<T>)table;
    List<Row<T>> rows = new ArrayList<>();
    Column[] cols = table.getColumns().list();
    try (TableCursor<T> c = table.cursor())
    {
      while (c.next())
      {
        Row<T> r = c.row();
        T o = r.rowObject();
        List<BIObject> cells = new ArrayList<>();
        for (Column col : cols) cells.add(r.cell(col));
        rows.add(new Row<T>() {
          public T rowObject() { return o; }
          public BITable<T> getTable() { return table; }
          public BIObject cell(Column column) { int k = table.getColumns().indexOf(column.getName()); return k < 0 ? null : cells.get(k); } });
      }
    }
    return new BIRandomAccessTable<T>()
    {
      public Row<T> get(int index) { return rows.get(index); }
      public int size() { return rows.size(); }
      public ColumnList getColumns() { return table.getColumns(); }
      public BFacets getTableFacets() { return table.getTableFacets(); }
      public TableCursor<T> cursor() { return table.cursor(); }
      public javax.baja.sys.Type getType() { return table.getType(); }
    };
  }

  private Tables() {}
}
