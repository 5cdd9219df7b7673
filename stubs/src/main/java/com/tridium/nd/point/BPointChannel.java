// Stand-in for the host framework: the point channel of a fox connection. discover sends a bql ord to the remote
// station, which resolves it against itself and answers the table as text: column count, names, then cells.
package com.tridium.nd.point;

import com.tridium.fox.sys.BFoxChannel;
import java.util.ArrayList;
import java.util.List;
import javax.baja.collection.BIRandomAccessTable;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Row;
import javax.baja.collection.TableCursor;
import javax.baja.collection.Tables;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPointChannel extends BFoxChannel
{
  public String getChannelName() { return "point"; }

  /** The remote station's table for the ord (resolved under its points root). */
  public BITable discover(BComponent points, BOrd ord) throws Exception
  {
    String[] r = call("discover", ord.toString());
    int n = Integer.parseInt(r[0]);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < n; ++i) names.add(r[1 + i]);
    List<BString[]> rows = new ArrayList<>();
    for (int i = 1 + n; i + n <= r.length; i += n)
    {
      BString[] row = new BString[n];
      for (int k = 0; k < n; ++k) row[k] = BString.make(r[i + k]);
      rows.add(row);
    }
    return new TextTable(names, rows);
  }

  public String[] serve(String client, String op, String[] args) throws Exception
  {
    if (!op.equals("discover")) return super.serve(client, op, args);
    @SuppressWarnings("unchecked")
    BITable<BIObject> t = Tables.slurp((BITable<BIObject>)BOrd.make(args[0]).get(Sys.getStation()));
    Column[] cols = t.getColumns().list();
    List<String> out = new ArrayList<>();
    out.add(String.valueOf(cols.length));
    for (Column c : cols) out.add(c.getName());
    try (TableCursor<BIObject> c = t.cursor())
    {
      while (c.next())
        for (Column col : cols) { BIObject v = c.row().cell(col); out.add(v == null ? "" : v.toString()); }
    }
    return out.toArray(new String[0]);
  }

  /** A table of text cells. */
  static final class TextTable implements BIRandomAccessTable<BIObject>
  {
    TextTable(List<String> names, List<BString[]> rows) { this.names = names; this.rows = rows; }

    public int size() { return rows.size(); }
    public Row<BIObject> get(int index)
    {
      BString[] cells = rows.get(index);
      return new Row<BIObject>()
      {
        public BIObject rowObject() { return cells.length > 0 ? cells[0] : BString.DEFAULT; }
        public BITable<BIObject> getTable() { return TextTable.this; }
        public BIObject cell(Column column) { int k = names.indexOf(column.getName()); return k < 0 ? null : cells[k]; }
      };
    }
    public ColumnList getColumns()
    {
      return new ColumnList()
      {
        public int size() { return names.size(); }
        public Column get(int index) { String n = names.get(index); return new Column() { public String getName() { return n; } public String getDisplayName(javax.baja.sys.Context cx) { return n; } }; }
        public Column get(String name) { int i = indexOf(name); return i < 0 ? null : get(i); }
        public int indexOf(String name) { return names.indexOf(name); }
        public Column[] list() { Column[] c = new Column[size()]; for (int i = 0; i < c.length; ++i) c[i] = get(i); return c; }
      };
    }
    public BFacets getTableFacets() { return BFacets.NULL; }
    public TableCursor<BIObject> cursor()
    {
      return new TableCursor<BIObject>()
      {
        int i = -1;
        public boolean next() { return ++i < rows.size(); }
        public BIObject get() { return row().rowObject(); }
        public javax.baja.sys.Context getContext() { return null; }
        public Row<BIObject> row() { return TextTable.this.get(i); }
        public BITable<BIObject> getTable() { return TextTable.this; }
        public void close() {}
      };
    }
    public Type getType() { return BPointChannel.TYPE; }

    private final List<String> names;
    private final List<BString[]> rows;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPointChannel.class);
}
