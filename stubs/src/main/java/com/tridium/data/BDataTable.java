// Stand-in for the host framework: a table of text cells under named columns, built row by row.
package com.tridium.data;

import java.util.ArrayList;
import java.util.List;

import javax.baja.collection.AbstractTableCursor;
import javax.baja.collection.BIRandomAccessTable;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Row;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDataTable extends BObject implements BIRandomAccessTable<BIObject>
{
  public BDataTable(String[] names, String[] displayNames)
  {
    for (int i = 0; i < names.length; ++i)
    {
      String n = names[i], d = displayNames[i];
      cols.add(new Column() { public String getName() { return n; } public String getDisplayName(Context cx) { return d; } });
    }
  }

  public void addRow(String[] cells) { rows.add(cells.clone()); }

  public int size() { return rows.size(); }

  public Row<BIObject> get(int index)
  {
    String[] cells = rows.get(index);
    return new Row<BIObject>()
    {
      public BIObject rowObject() { return BInteger.make(index); }
      public BITable<BIObject> getTable() { return BDataTable.this; }
      public BIObject cell(Column c) { int k = columns.indexOf(c.getName()); return k < 0 ? null : BString.make(cells[k]); }
    };
  }

  public TableCursor<BIObject> cursor()
  {
    return new AbstractTableCursor<BIObject>(this)
    {
      int i = -1;
      protected boolean advanceCursor() { return ++i < rows.size(); }
      public Row<BIObject> row() { return BDataTable.this.get(i); }
    };
  }

  public ColumnList getColumns() { return columns; }
  public BFacets getTableFacets() { return BFacets.NULL; }

  private final List<Column> cols = new ArrayList<>();
  private final List<String[]> rows = new ArrayList<>();
  private final ColumnList columns = new ColumnList()
  {
    public int size() { return cols.size(); }
    public Column get(int index) { return cols.get(index); }
    public Column get(String name) { int k = indexOf(name); return k < 0 ? null : cols.get(k); }
    public int indexOf(String name) { for (int k = 0; k < cols.size(); ++k) if (cols.get(k).getName().equals(name)) return k; return -1; }
    public Column[] list() { return cols.toArray(new Column[0]); }
  };

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDataTable.class);
}
