/*
 * Limits an inner table to its first limit rows by wrapping the inner cursor and passing rows
 * through until the count is reached. Columns and facets come from the inner table.
 */
package com.tridium.bql.collection;

import javax.baja.collection.AbstractTableCursor;
import javax.baja.collection.BITable;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Row;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BTopTable
 */
public class BTopTable<T extends BIObject> extends BObject implements BITable<T>
{

/*- BQL definitions -*/

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTopTable.class);

/*- Instance Fields -*/

  protected final BITable<T> inner;
  protected final long limit;

/*- Constructors -*/

  public BTopTable(BITable<T> inner, long limit)
  {
    this.inner = inner;
    this.limit = limit;
  }

/*- Methods -*/

  public TableCursor<T> cursor()
  {
    return new TopCursor(this);
  }

  public ColumnList getColumns()
  {
    return inner.getColumns();
  }

  public BFacets getTableFacets()
  {
    return inner.getTableFacets();
  }

/*- Inner classes -*/

  class TopCursor extends AbstractTableCursor<T>
  {
    public TopCursor(BTopTable<T> top)
    {
      super(top);
      // Each cursor opens its own inner cursor when it is created.
      innerCursor = top.inner.cursor();
      row = -1;
    }

    public Context getContext()
    {
      return innerCursor.getContext();
    }

    public boolean advanceCursor()
    {
      // Example with limit 2: rows 0 and 1 return inner.next(), row 2 returns false without
      // reading the inner cursor, and later calls stay at 2; limit 0 yields no rows.
      if (row < limit) row++;
      return row < limit && innerCursor.next();
    }

    public Row<T> row()
    {
      // Rejects reads once the cursor has passed the limit.
      if (row >= limit)
        throw new IndexOutOfBoundsException("index = " + row);

      return innerCursor.row();
    }

    final TableCursor<T> innerCursor;
    int row;
  }

}
