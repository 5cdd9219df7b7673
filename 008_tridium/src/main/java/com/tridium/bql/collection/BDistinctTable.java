/*
 * Removes duplicate rows lazily. Objects from the inner table are pulled only as far as a
 * requested index needs, and each object whose combination of projection values is new is appended
 * to a cache. Cursors, get and the column accessors all read through getDistinct, so they share
 * that cache and the single inner cursor. size and list force the whole inner table to be read.
 */
package com.tridium.bql.collection;

import com.tridium.bql.BSelect;

import java.util.HashMap;

import javax.baja.collection.AbstractTableCursor;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Row;
import javax.baja.collection.TableCursor;
import javax.baja.nre.util.Array;
import javax.baja.query.BProjectionColumn;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BDistinctTable does distinct processing for SELECT DISTINCT queries.
 */
public class BDistinctTable<T extends BIObject>
  extends BObject 
  implements BITable<T>
{

/*- BQL definitions -*/

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDistinctTable.class);

/*- Instance Fields -*/

  protected final BITable<T> inner;
  protected final BSelect query;
  protected final Context cx;

  private TableCursor<T> innerCursor;
  /**
   * Distinct objects in the order first seen; position i is distinct row i.
   */
  private Array distinctObjs = new Array(BObject.class);
  /**
   * Nested maps, one level per projection column, keyed by column values; set to null once the
   * inner table is used up.
   */
  private HashMap map = new HashMap(31);
  private BProjectionColumn[] projCols;
  private boolean finished;

/*- Constructors -*/

  public BDistinctTable(BITable inner, BSelect query, Context cx)
  {
    this.inner = inner;
    this.query = query;
    this.projCols = query.getProjection().getProjectionColumns();
    this.cx = cx;
  }

/*- Methods -*/

  public int size()
  {
    return list().length;
  }

  public BObject[] list() 
  {
    if (finished) 
      return (BObject[])distinctObjs.trim();
    
    // Requests rows from the first uncached index until getDistinct throws at the end, which also
    // sets finished.
    int row = distinctObjs.size();
    try
    {
      for (;;)
        get(row++);
    }
    catch (IndexOutOfBoundsException e) {}
    
    return (BObject[])distinctObjs.trim();
  }

  public BObject[] list(BObject[] in) 
  {
    return list();
  }

  public BObject get(int index) 
  {
    return getDistinct(index);
  }

  public TableCursor<T> cursor()
  {
    return new DistinctCursor(this);
  }

  public ColumnList getColumns()
  {
    return inner.getColumns();
  }

  public BObject get(int row, Column col)
  {
    return ((BqlColumn)col).get(getDistinct(row));
  }

  public int getFlags(int row, Column col)
  {
    return ((BqlColumn)col).getFlags(getDistinct(row));
  }

  public BFacets getFacets(int row, Column col)
  {
    return ((BqlColumn)col).getFacets(getDistinct(row));
  }

  public BFacets getTableFacets()
  {
    return inner.getTableFacets();
  }

/*- Inner classes -*/

  class DistinctCursor extends AbstractTableCursor<T>
  {
    private int row = -1;

    public DistinctCursor(BDistinctTable<T> dt)
    {
      super(dt);
    }

    public Context getContext()
    {
      return cx;
    }

    public boolean advanceCursor()
    {
      row++;
      try
      {
        // End of data shows up as an IndexOutOfBoundsException from getDistinct, which is turned
        // into false here.
        return getDistinct(row) != null;  
      }
      catch (IndexOutOfBoundsException e)
      {
        return false;
      }
    }

    public Row<T> row()
    {
      return new BqlRow<T>(BDistinctTable.this, BDistinctTable.this.getDistinct(row));
    }
  }

/*- Private methods -*/

  private BObject getDistinct(int row)
  {
    if (row < distinctObjs.size())
      return (BObject)distinctObjs.get(row);
    
    // Opened on the first cache miss and reused by later calls, so rows read for one caller are
    // cached for all.
    if (!finished && innerCursor == null)
      innerCursor = inner.cursor();
    while (!finished && innerCursor.next())
    {
      BObject o = (BObject)innerCursor.get();
      if (isDistinct(o))
      {
        distinctObjs.add(o);
        if (row < distinctObjs.size())
          return o; 
      }
    }
    
    // Reached when the inner table is exhausted: the cursor is closed and every later request past
    // the cache throws at once.
    finished = true;
    map = null;
    if (innerCursor != null)
    {
      innerCursor.close();
      innerCursor = null;
    }
    throw new IndexOutOfBoundsException("row = " + row);
  }
  
  /**
   * Example with columns (a, b): (1,2) creates both levels and is distinct, (1,3) finds 1 but adds
   * 3 and is distinct, and a second (1,2) finds both keys and is not.
   */
  private boolean isDistinct(BObject o)
  {
    HashMap currentMap = map;
    boolean isDistinct = false;
    for (int c=0; c<projCols.length; c++)
    {
      BObject colVal = query.getExprEngine().evaluate(projCols[c].getColumnExpression(), o, cx);
      if (currentMap.containsKey(colVal))
      {
        currentMap = (HashMap)currentMap.get(colVal);
      }
      else // new distinct value
      {
        HashMap newMap = new HashMap(5);
        currentMap.put(colVal, newMap);
        currentMap = newMap;
        isDistinct = true;
      }
    }
    return isDistinct;
  }
}
