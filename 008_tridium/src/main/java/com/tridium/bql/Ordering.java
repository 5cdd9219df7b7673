package com.tridium.bql;

import com.tridium.bql.collection.BObjectTable;
import com.tridium.bql.collection.BqlColumn;
import com.tridium.bql.collection.BqlColumnList;
import com.tridium.bql.collection.TypeColumnList;
import com.tridium.bql.expression.ExprEngine;
import com.tridium.collection.BListTable;
import com.tridium.util.ClassUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.SortUtil;
import javax.baja.query.BExpression;
import javax.baja.query.BOrderByColumn;
import javax.baja.query.expression.BSimpleExpression;
import javax.baja.sys.BIObject;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

/**
 * Ordering
 */
public class Ordering
{
////////////////////////////////////////////////////////////////
// private
////////////////////////////////////////////////////////////////

  private static class OrderByRecord
  {
    /**
     * The row that is returned after sorting, and its sort keys in the same order as fields.
     */
    public BObject object;
    public BObject[] colValues;
  }

  /**
   * Compares column by column; the first non-zero comparison decides, negated for descending
   * columns, and equal keys give 0.
   */
  private class OrderByComparator
          implements Comparator
  {

    public int compare(Object o1, Object o2)
    {
      OrderByRecord r1 = (OrderByRecord)o1;
      OrderByRecord r2 = (OrderByRecord)o2;

      int result = 0;

      for (int i = 0; i < r1.colValues.length; i++)
      {
        if ((result = SortUtil.compare(r1.colValues[i], r2.colValues[i])) != 0)
        {
          // if not ascending, then invert the comparison sign
          if (!fields[i].isAscending())
            result *= -1;
          break;
        }
      }

      return result;
    }

  }

////////////////////////////////////////////////////////////////
// public
////////////////////////////////////////////////////////////////

  /**
   * Constructor
   */
  public Ordering(BSelect query)
  {
    this.query = query;
    this.fields = query.getOrdering().getOrderByColumns();
    this.engine = query.getExprEngine();
  }

////////////////////////////////////////////////////////////////
// Ordering
////////////////////////////////////////////////////////////////

  /**
   * Order the table.
   */
  public BITable<? extends BIObject> order(BITable<? extends BIObject> table,
                                           Context cx)
  {
    // build order-by records for each object
    Array orderRecords = new Array(OrderByRecord.class);
    // The row types are gathered so non-BQL columns can be rebuilt from their common supertype.
    Set types = new HashSet();

    // iterate over the objects and collect representative data per object
    try (TableCursor<?> cursor = table.cursor())
    {
      while (cursor.next())
      {
        OrderByRecord rec = new OrderByRecord();
        BObject o = (BObject)cursor.get();

        types.add(o.getType());

        // if the object is a complex and has no parent, then snapshot its very bits
        if (!o.isComponent() && o.isComplex() &&
            (o.asComplex().getParentComponent() == null))
        {
          // The copy is taken before the keys are evaluated, so the sort keys and the returned row
          // come from the same snapshot.
          o = o.asComplex().newCopy(true);
        }

        rec.object = o;

        rec.colValues = new BObject[fields.length];

        // resolve the column expressions
        BExpression[] resolvedExprs = resolveColumns();

        // Each key is evaluated once per row here, so comparisons during the sort never re-run
        // expressions.
        for (int i = 0; i < resolvedExprs.length; i++)
          rec.colValues[i] = engine.evaluate(resolvedExprs[i],
                                             o,
                                             cx);

        // add the record to the list
        orderRecords.add(rec);
      }
    }

    // if no records, we have nothing to sort
    if (orderRecords.size() == 0)
      return table;

    // build order by comparator
    OrderByComparator comparator = new OrderByComparator();

    // trim the list to get an exat array of objects
    OrderByRecord[] records = (OrderByRecord[])orderRecords.trim();

    // sort the array using the comparator and grab the object
    SortUtil.sort(records, (Object[])records, comparator);
    // Rows are read from the sorted records, not the original table.
    BObject[] sorted = new BObject[records.length];

    for (int i = 0; i < records.length; i++)
      sorted[i] = records[i].object;

    // create a table out of the array
    return makeTable(table.getColumns(), types, sorted, cx);
  }

  /**
   * Given a list of obejcts, make a table of the sorted objects with the columns specified by cols.
   * Columns can be type or BQL columns.
   */
  private BObjectTable makeTable(ColumnList cols,
                                 Set types,
                                 BObject[] sorted,
                                 Context cx)
  {
    Column[] origCols = cols.list();

    boolean allBql = true;
    for (int i = 0; i < origCols.length; i++)
      allBql &= (origCols[i] instanceof BqlColumn);
    // When every column is already a BqlColumn, the original columns are kept as they are.
    if (allBql)
    {
      return new BObjectTable(cols, new BListTable(Arrays.asList(sorted), cx));
    }

    Type[] objectTypes = (Type[])types.toArray(new Type[types.size()]);
    // Type columns are built on the common supertype of every row, so each row can answer them.
    Type common = ClassUtil.getCommonSuperType(objectTypes);

    TypeColumnList typeColumns = new TypeColumnList(common, cx);
    BqlColumnList bqlColumns = new BqlColumnList();

    for (int i = 0; i < origCols.length; i++)
    {
      if (origCols[i] instanceof BqlColumn)
        bqlColumns.addColumn(origCols[i]);
      else
      {
        // A non-BQL column is replaced by the type column of the same name; a name with no such
        // column is dropped.
        BqlColumn bqlColumn = (BqlColumn)typeColumns.get(origCols[i].getName());
        if (bqlColumn != null)
          bqlColumns.addColumn(bqlColumn);
      }
    }

    BListTable listTable = new BListTable(Arrays.asList(sorted), cx);

    // if we did not find any bql columns, try to make a table from the type columns
    if (bqlColumns.size() == 0)
      return new BObjectTable(typeColumns, (BITable<? extends BIObject>)listTable);

    // if we found bql columns, use use them
    return new BObjectTable(bqlColumns, (BITable<? extends BIObject>)listTable);
  }

  /**
   * Resolve the list of order-by expressions.
   */
  private BExpression[] resolveColumns()
  {
    // resolve the list of order-by expressions
    BExpression[] resolved = new BExpression[fields.length];

    // A simple order-by value is a 1-based position in the select list, so "order by 2" uses
    // projection column index 1.
    for (int i = 0; i < fields.length; i++)
    {
      // if the order-by column is a simple, then get the value
      if (fields[i].getColumnExpression() instanceof BSimpleExpression)
      {
        // get the value
        int projCol = ((BNumber)((BSimpleExpression)fields[i].getColumnExpression()).getSimpleValue()).getInt();

        // resolve the column expression
        resolved[i] = query.getProjection().getProjectionColumns()[projCol - 1].
                getColumnExpression();
      }
      else
        resolved[i] = fields[i].getColumnExpression();
    }

    return resolved;
  }

////////////////////////////////////////////////////////////////
// attributes
////////////////////////////////////////////////////////////////

  private BSelect query;
  /**
   * Array order is sort priority: the first column decides and later ones only break ties.
   */
  private BOrderByColumn[] fields;
  private ExprEngine engine;
}
