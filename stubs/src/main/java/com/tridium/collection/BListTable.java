// Stand-in for the host framework: a table over a list of objects, with no columns of its own.
package com.tridium.collection;

import java.util.List;

import javax.baja.collection.AbstractTableCursor;
import javax.baja.collection.BIRandomAccessTable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Row;
import javax.baja.collection.TableCursor;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public class BListTable<T extends BIObject> extends BObject implements BIRandomAccessTable<T>
{
  public BListTable(List<T> list) { this(list, (Context)null); }
  public BListTable(List<T> list, OrdTarget base) { this(list, base == null ? null : base.getContext()); }
  public BListTable(List<T> list, Context cx) { this.list = list; this.cx = cx; }

  public int size() { return list.size(); }
  public Row<T> get(int index) { T o = list.get(index); BListTable<T> t = this; return new Row<T>() {
    public T rowObject() { return o; }
    public BListTable<T> getTable() { return t; } }; }

  public TableCursor<T> cursor()
  {
    return new AbstractTableCursor<T>(this)
    {
      protected boolean advanceCursor() { return ++index < list.size(); }
      public Row<T> row() { return BListTable.this.get(index); }
      public Context getContext() { return cx; }
      int index = -1;
    };
  }

  public ColumnList getColumns() { return NO_COLUMNS; }
  public BFacets getTableFacets() { return BFacets.NULL; }

  static final ColumnList NO_COLUMNS = new ColumnList()
  {
    public int size() { return 0; }
    public Column get(int index) { throw new IndexOutOfBoundsException(String.valueOf(index)); }
    public Column get(String name) { return null; }
    public int indexOf(String name) { return -1; }
    public Column[] list() { return new Column[0]; }
  };

  private final List<T> list;
  private final Context cx;
}
