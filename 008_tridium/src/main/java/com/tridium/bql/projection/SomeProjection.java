/*
 * Builds a result table with one column per selected expression. The columns are computed lazily,
 * evaluating their expression on each row as it is read.
 */
package com.tridium.bql.projection;

import com.tridium.bql.collection.BObjectTable;
import com.tridium.bql.collection.BqlColumn;
import com.tridium.bql.collection.BqlColumnList;
import com.tridium.bql.compiler.ExprUtil;
import com.tridium.bql.expression.ExprEngine;

import javax.baja.collection.BITable;
import javax.baja.naming.OrdTarget;
import javax.baja.query.BExpression;
import javax.baja.query.BProjectionColumn;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/**
 * SomeProjection gives a table whose columns are the selected expressions,
 * each evaluated on the row object.
 */
public class SomeProjection
{
  public SomeProjection(BProjectionColumn[] cols, ExprEngine engine)
  {
    this.cols = cols;
    this.engine = engine;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public BITable getTable(BITable<BObject> table, OrdTarget base)
  {
    BqlColumnList list = new BqlColumnList();
    for (int i = 0; i < cols.length; i++)
    {
      // A column without an alias is named by its expression text, so select temp * 2 gets a
      // column named after that expression.
      String name = cols[i].getAlias() != null ? cols[i].getAlias() : ExprUtil.toExprStr(cols[i].getColumnExpression());
      // The OrdTarget base is what each column uses as its evaluation context.
      list.addColumn(new ExprColumn(name, cols[i].getColumnExpression(), engine, base));
    }
    // The source rows are wrapped by BObjectTable together with these computed columns.
    return new BObjectTable(list, (BITable)table);
  }

  /** A column that evaluates its expression on the row. */
  public static class ExprColumn
    extends BqlColumn
  {
    ExprColumn(String name, BExpression expr, ExprEngine engine, Context cx)
    {
      this.name = name;
      this.expr = expr;
      this.engine = engine;
      this.cx = cx;
    }

    public String getName() { return name; }
    public String getDisplayName(Context cx) { return name; }
    /**
     * Nothing is cached; each read of a cell evaluates the expression again on that row.
     */
    public BObject get(BObject row) { return engine.evaluate(expr, row, cx); }
    public int getFlags(BObject row) { return 0; }
    /**
     * Computed cells carry no flags and no facets.
     */
    public BFacets getFacets(BObject row) { return BFacets.NULL; }

    private final String name;
    private final BExpression expr;
    private final ExprEngine engine;
    private final Context cx;
  }

  private final BProjectionColumn[] cols;
  private final ExprEngine engine;
}
