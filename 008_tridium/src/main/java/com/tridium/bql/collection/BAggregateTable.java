/*
 * Builds the whole result of a GROUP BY / HAVING query in the constructor, then serves it by index
 * or by cursor. flatten sorts the expressions of the projection, the having clause and non-simple
 * order-by columns into group-by keys and aggregate functions. load then reads the inner table
 * once, maps each object to the prototype object of its group, and has each aggregate function
 * accumulate into that prototype. The prototypes become the rows, the having expression drops
 * rows, and columns come from the common supertype of the prototypes.
 */
package com.tridium.bql.collection;

import com.tridium.bql.BSelect;
import com.tridium.bql.compiler.ExprUtil;
import com.tridium.bql.expression.BAggregateFunction;
import com.tridium.bql.expression.ExprEngine;

import java.util.ArrayList;
import java.util.HashMap;

import javax.baja.collection.AbstractTableCursor;
import javax.baja.collection.BIRandomAccessTable;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Row;
import javax.baja.collection.TableCursor;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.IFilter;
import javax.baja.query.BExpression;
import javax.baja.query.BOrderByColumn;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.expression.BBinaryExpression;
import javax.baja.query.expression.BUnaryExpression;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BAggregateTable does the aggregation processing for group by / having queries.
 * Note that the current implementation operates on the entire input table.
 */
public class BAggregateTable
  extends BObject
  implements BIRandomAccessTable<BIObject>
{

/*- BQL definitions -*/

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAggregateTable.class);

/*- Constructors -*/

  public BAggregateTable(BITable<? extends BIObject> inner, BSelect query, Context cx)
  {
    this.cx = cx;
    this.query = query;
    engine = query.getExprEngine();

    // load reads cx, query and engine through flatten, findPrototype and the having step, so they
    // must be assigned first.
    load(inner);
  }
  
  /**
   * Narrows this table in place instead of building a new one: rejected rows are dropped from
   * list, order is kept, and this same instance is returned, so later size, get and new cursors
   * see only the kept rows.
   */
  public BITable<? extends BIObject> filter(IFilter f)
  {
    ArrayList<Row<? extends BIObject>> clone = new ArrayList<Row<? extends BIObject>>(list.size());
    for (int i=0; i<list.size(); i++)
      if (f.accept(list.get(i)))
        clone.add(list.get(i));
    list = clone;
    return this;
  }
  
/*- Methods -*/

  public TableCursor<BIObject> cursor()
  {
    return new AggregateTableCursor(this, cx);
  }

  /**
   * Wraps the stored group prototype in a new BqlRow bound to this table on every call.
   */
  public Row<BIObject> get(int row)
  {
    return new BqlRow<BIObject>(this, list.get(row).rowObject());
  }
  
  public int size()
  {
    return list.size();
  }

  public ColumnList getColumns()
  {
    // Built once and cached. With group-by keys the columns come from the base type found while
    // loading; a query with only aggregates gets an empty column list.
    if (columns == null)
      if (groupby.length > 0)
      {
        TypeColumnList tnc = new TypeColumnList(baseType, null);
        columns = new BqlColumnList(tnc.list());
      }
      else
        columns = new BqlColumnList();

    return columns;
  }

  /**
   * Expects a BqlColumn and a BObject row object, or the casts fail; flags are read from that
   * row's group prototype.
   */
  public int getFlags(int row, Column column)
  {
    BObject o = (BObject)list.get(row).rowObject();
    return ((BqlColumn)column).getFlags(o);
  }

  public BFacets getFacets(int row, Column column)
  {
    BObject o = (BObject)list.get(row).rowObject();
    return ((BqlColumn)column).getFacets(o);
  }

  public BFacets getTableFacets()
  {
    return BFacets.NULL;
  }

/*- Private BAggregateTable helper methods. -*/
  
  private void load(BITable<? extends BIObject> inner)
  {
    // First, flatten expressions
    flatten();
    // With no group-by keys the whole input forms one group.
    final boolean isOnlyAggregates = groupby.length == 0;

    list = new ArrayList<Row<? extends BIObject>>(16);
    baseType = null;

    BObject prototype = null;
    // The inner cursor is read once; the finally block closes it even if evaluation or
    // accumulation throws.
    TableCursor<? extends BIObject> c = inner.cursor();
    HashMap groupbyMap = new HashMap();
    try
    {
    while(c.next())
    {
      BObject o = (BObject)c.get();
      if (!o.isComponent() && o.isComplex())
        o = ((BComplex)o).newCopy();

      if (isOnlyAggregates)
      {
        // Only the first object becomes the single row and prototype, and every later object still
        // aggregates into it; an empty input yields no row at all.
        if (list.isEmpty())
        {
          prototype = o;
          list.add(new BqlRow<BIObject>(this, o));
        }
      }
      else
      {
        // findPrototype returns o itself only when o starts a new group, which is the signal to
        // add a row and widen the base type.
        prototype = findPrototype(o, groupbyMap);
        if (prototype == o)
        {
          updateType(o.getType());
          // The row holds o, the group prototype under which the aggregates are stored.
          list.add(new BqlRow<BIObject>(this, o));
        }
      }

      // Runs for every input object, including one that has just become its group's prototype.
      doAggregation(prototype, o);
    }
    }
    finally
    {
      c.close();
    }

    // "Having" filter table
    if (query.hasHaving())
    {
      // Evaluated against each prototype after all input has been accumulated.
      BExpression havingExpr = query.getHaving().getHavingExpr();
      ArrayList<Row<? extends BIObject>> havingList = new ArrayList<Row<? extends BIObject>>(list.size() / 2);

      for (int i=0,size=list.size(); i<size; i++)
      {
        BObject o = (BObject) list.get(i).rowObject();
        BObject result = engine.evaluate(havingExpr, o, cx);
        // A row is kept only when the result is non-null and equals BBoolean.TRUE.
        if (!result.isNull() && BBoolean.TRUE.equals(result))
          havingList.add(list.get(i));
      }
      list = havingList;
    }

    // No group rows were seen, either because the input was empty or the query has only
    // aggregates.
    if (baseType == null)
      baseType = BObject.TYPE;

  }

  /**
   * Aggregate functions are appended on every occurrence, even when the same function appears in
   * several clauses; group-by keys are kept once.
   */
  private void flatten()
  {
    Array groupbyArray = new Array(BExpression.class);
    Array aggregateArray = new Array(BExpression.class);

    if (query.hasProjection())
    {
      BProjectionColumn[] cols = query.getProjection().getProjectionColumns();
      for (int i=0; i<cols.length; i++)
        flatten(cols[i].getColumnExpression(), groupbyArray, aggregateArray, true);
    }

    if (query.hasHaving())
      flatten(query.getHaving().getHavingExpr(), groupbyArray, aggregateArray, true);

    if (query.hasOrdering())
    {
      BOrderByColumn[] cols = query.getOrdering().getOrderByColumns();
      for (int i=0; i<cols.length; i++)
        if (!ExprUtil.isSimple(cols[i].getColumnExpression()))
          flatten(cols[i].getColumnExpression(), groupbyArray, aggregateArray, true);
    }

    groupby = (BExpression[])groupbyArray.trim();
    aggregates = (BExpression[])aggregateArray.trim();

  }

  /**
   * At the root, an expression that is not an aggregate expression becomes a whole group-by key.
   * Otherwise aggregate functions are collected whole, unary and binary nodes are descended with
   * root false, and fields below the root become group-by keys; constants and other node kinds add
   * nothing.
   */
  private void flatten(BExpression expr, Array groupbyArray, Array aggregateArray, boolean root)
  {
    if (ExprUtil.isConstant(expr)) return;
    if (root && !ExprUtil.isAggregateExpr(expr))
      addIfUnique(expr, groupbyArray); 
    else if (ExprUtil.isAggregateFunction(expr))
      aggregateArray.add(expr);
    else if (ExprUtil.isUnary(expr))
    {
      BUnaryExpression unexp = (BUnaryExpression)expr;
      flatten(unexp.operand(), groupbyArray, aggregateArray, false);
    }
    else if (ExprUtil.isBinary(expr))
    {
      BBinaryExpression binexp = (BBinaryExpression)expr;
      flatten(binexp.lhs(), groupbyArray, aggregateArray, false);
      flatten(binexp.rhs(), groupbyArray, aggregateArray, false);
    }
    else if (ExprUtil.isField(expr))
      addIfUnique(expr, groupbyArray);
  }

  /**
   * Expressions count as duplicates when ExprUtil.toExprStr gives the same text.
   */
  private void addIfUnique(BExpression e, Array arr)
  {
    String eStr = ExprUtil.toExprStr(e);
    int size = arr.size();
    for (int i=0; i<size; i++)
    {
      if (eStr.equals(ExprUtil.toExprStr((BExpression)arr.get(i))))
        return;
    }
    arr.add(e);
  }

  /**
   * Example with group-by [a, b] and objects o1 (1,x), o2 (1,y), o3 (1,x): o1 creates both levels
   * and is stored; for o2 key 1 exists but y is new, so o2 becomes a prototype; o3 finds both keys
   * and gets o1 back.
   */
  private BObject findPrototype(BObject o, HashMap groupbyMap)
  {
    // One nested map level per group-by value; the first object of a group is its prototype
    HashMap currentMap = groupbyMap;
    // Once one level adds a key, every deeper level is new too, because its map starts empty.
    boolean isDistinct = false;
    for (int i=0; i<groupby.length; i++)
    {
      BObject result = engine.evaluate(groupby[i], o, cx);
      if (!currentMap.containsKey(result))
      {
        currentMap.put(result, new HashMap());
        isDistinct = true;
      }
      currentMap = (HashMap)currentMap.get(result);
    }

    if (isDistinct)
      currentMap.put("prototype", o);

    return (BObject)currentMap.get("prototype");
  }

  private void doAggregation(BObject prototype, BObject actual)
  {
    for (int f=0; f<aggregates.length; f++)
    {
      // The cast holds because flatten put only nodes accepted by ExprUtil.isAggregateFunction
      // into aggregates.
      BAggregateFunction agg = (BAggregateFunction)aggregates[f];
      agg.accumulate(prototype, actual, engine, cx);
    }
  }

  /**
   * Climbs the supertype chain of baseType until newType is an instance of it, stopping at
   * BObject.TYPE. Example: for baseType A and newType B, both direct subtypes of C, B.is(A) fails,
   * baseType becomes C, and B.is(C) holds, so C remains.
   */
  private void updateType(Type newType)
  {
    if (baseType == null)
      { baseType = newType; return; }

    if (baseType == newType) return;

    while (baseType != BObject.TYPE)
    {
      if (newType.is(baseType))
        return;
      baseType = baseType.getSuperType();
    }
  }

/*- Private fields. -*/

  private Context cx;
  private ArrayList<Row<? extends BIObject>> list;
  private Type baseType;
  /**
   * The order of these keys fixes the nesting order of the group map in findPrototype.
   */
  private BExpression[] groupby;
  private BExpression[] aggregates;
  private BSelect query;
  private BqlColumnList columns;
  private ExprEngine engine;

/*- Inner classes -*/

  private class AggregateTableCursor
    extends AbstractTableCursor<BIObject>
  {
    public AggregateTableCursor(BAggregateTable table, Context cx)
    {
      super(table);
      this.cx = cx;
      size = table.size();
    }

    public Context getContext()
    {
      return cx;
    }

    /**
     * Example with two rows: -1 to 0 gives true, 0 to 1 gives true, 1 to 2 gives false, and later
     * calls stay at 2 and return false.
     */
    public boolean advanceCursor()
    {
      if (currentRow < size) currentRow++;
      return currentRow < size;
    }

    public Row<BIObject> row()
    {
      return ((BAggregateTable)getTable()).get(currentRow);
    }

    final Context cx;
    final int size;
    int currentRow = -1;
  }

}
