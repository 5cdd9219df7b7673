/*
 * Holds the clauses of a parsed BQL select, filled through setters, and runs them as a chain of
 * table wrappers. resolve creates a fresh expression engine with its own clock, reads the extent
 * and filters rows eagerly with the where expression. It then wraps the table in aggregation,
 * distinct, ordering, top and projection stages, in that fixed order. toString rebuilds query text
 * from the same fields. The engine is replaced on each resolve, so getExprEngine returns the one
 * from the latest run.
 */
package com.tridium.bql;

import com.tridium.bql.collection.BAggregateTable;
import com.tridium.bql.collection.BDistinctTable;
import com.tridium.bql.collection.BObjectTable;
import com.tridium.bql.collection.BTopTable;
import com.tridium.bql.compiler.ExprUtil;
import com.tridium.bql.expression.ExprEngine;
import com.tridium.bql.projection.SomeProjection;
import com.tridium.bql.query.BqlVisitor;
import com.tridium.collection.BListTable;

import java.util.ArrayList;

import javax.baja.bql.BqlQuery;
import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.naming.OrdTarget;
import javax.baja.query.BExpression;
import javax.baja.query.BOrderByColumn;
import javax.baja.query.BProjectionColumn;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSelect is a parsed select statement. Run against a base it reads the extent,
 * keeps the rows the where clause accepts, groups and aggregates, removes repeated
 * rows, orders, cuts to the top rows and projects the selected columns.
 */
public class BSelect
  extends BObject
{
////////////////////////////////////////////////////////////////
// Clauses
////////////////////////////////////////////////////////////////

  public static class Projection
  {
    /**
     * Stores the column array as given, without copying it.
     */
    Projection(BProjectionColumn[] cols) { this.cols = cols; }
    public BProjectionColumn[] getProjectionColumns() { return cols; }
    private final BProjectionColumn[] cols;
  }

  public static class OrderBy
  {
    OrderBy(BOrderByColumn[] cols) { this.cols = cols; }
    public BOrderByColumn[] getOrderByColumns() { return cols; }
    private final BOrderByColumn[] cols;
  }

  public static class Having
  {
    Having(BExpression expr) { this.expr = expr; }
    public BExpression getHavingExpr() { return expr; }
    private final BExpression expr;
  }

  public void setDistinct(boolean v) { distinct = v; }
  public boolean isDistinct() { return distinct; }
  public void setTop(long v) { top = v; }
  public long getTop() { return top; }
  /**
   * Each call replaces the whole clause, and hasProjection becomes true even for an empty array.
   */
  public void setProjection(BProjectionColumn[] cols) { projection = new Projection(cols); }
  public boolean hasProjection() { return projection != null; }
  public Projection getProjection() { return projection; }
  public void setExtent(BBqlExtent v) { extent = v; }
  public BBqlExtent getExtent() { return extent; }
  public void setWhere(BExpression v) { where = v; }
  public BExpression getWhere() { return where; }
  public void setGroupBy(BExpression[] v) { groupBy = v; }
  public BExpression[] getGroupBy() { return groupBy; }
  public void setHaving(BExpression v) { having = new Having(v); }
  public boolean hasHaving() { return having != null; }
  public Having getHaving() { return having; }
  public void setOrdering(BOrderByColumn[] cols) { ordering = new OrderBy(cols); }
  public boolean hasOrdering() { return ordering != null; }
  public OrderBy getOrdering() { return ordering; }
  public ExprEngine getExprEngine() { return engine; }

////////////////////////////////////////////////////////////////
// Run
////////////////////////////////////////////////////////////////

  @SuppressWarnings({"unchecked", "rawtypes"})
  public BITable<? extends BIObject> resolve(OrdTarget base, BqlQuery query)
  {
    // A new BDateTimeSource for each run means now, today and yesterday all see one clock reading
    // for every row of this run.
    engine = new ExprEngine(new BDateTimeSource());
    BITable table = extent.getExtent(base, query);

    if (where != null)
    {
      ArrayList<BObject> rows = new ArrayList<>();
      // All accepted rows are collected into a list before any later stage runs, and the cursor is
      // closed afterwards.
      try (TableCursor<?> c = table.cursor())
      {
        while (c.next())
        {
          BObject o = (BObject)c.get();
          // Only the exact BBoolean.TRUE keeps a row; false, a null result or any other value
          // drops it.
          if (BBoolean.TRUE.equals(engine.evaluate(where, o, base))) rows.add(o);
        }
      }
      // The filtered list keeps the extent's columns.
      table = new BObjectTable(table.getColumns(), new BListTable(rows, base));
    }

    // Aggregation runs when there is a group by, or when any projected column or the having
    // expression is an aggregate, so select count(x) without group by still goes through
    // BAggregateTable.
    if (groupBy != null || hasAggregates())
      table = new BAggregateTable(table, this, base);
    // Distinct is applied only when there is a projection, so select distinct * gets no distinct
    // stage.
    if (distinct && projection != null)
      table = new BDistinctTable(table, this, base);
    // Ordering comes before top, so top keeps the first rows of the sorted order.
    if (ordering != null)
      table = new Ordering(this).order(table, base);
    // The default top of -1 means no limit, while a top of 0 still adds the stage.
    if (top >= 0)
      table = new BTopTable(table, top);
    // Projection is last, so the where, group and order expressions see the full rows, not just
    // the selected columns.
    if (projection != null)
      table = new SomeProjection(projection.getProjectionColumns(), engine).getTable(table, base);
    return table;
  }

  private boolean hasAggregates()
  {
    if (projection != null)
      for (BProjectionColumn c : projection.getProjectionColumns())
        if (ExprUtil.isAggregateExpr(c.getColumnExpression())) return true;
    // Without an aggregate in the projection, an aggregate in having alone is enough.
    return having != null && ExprUtil.isAggregateExpr(having.getHavingExpr());
  }

////////////////////////////////////////////////////////////////
// Text
////////////////////////////////////////////////////////////////

  public String toString()
  {
    BqlVisitor v = new BqlVisitor();
    StringBuilder s = new StringBuilder("select ");
    if (distinct) s.append("distinct ");
    // top is written only when set, and a missing projection prints as *.
    if (top >= 0) s.append("top ").append(top).append(' ');
    if (projection == null) s.append('*');
    else
      for (int i = 0; i < projection.getProjectionColumns().length; i++)
      {
        v.visit(projection.getProjectionColumns()[i]);
        s.append(i > 0 ? ", " : "").append(v.getQueryString());
      }
    // The default extent text is empty, so a select that was never given an extent prints no from
    // clause.
    if (!extent.getUnparsed().isEmpty()) s.append(" from ").append(extent.getUnparsed());
    if (extent.getDepth() != Integer.MAX_VALUE) s.append(" depth ").append(extent.getDepth());
    if (extent.getStop()) s.append(" stop");
    if (where != null) s.append(" where ").append(ExprUtil.toExprStr(where));
    if (groupBy != null)
      for (int i = 0; i < groupBy.length; i++)
        s.append(i == 0 ? " group by " : ", ").append(ExprUtil.toExprStr(groupBy[i]));
    if (having != null) s.append(" having ").append(ExprUtil.toExprStr(having.getHavingExpr()));
    if (ordering != null)
      for (int i = 0; i < ordering.getOrderByColumns().length; i++)
      {
        BOrderByColumn c = ordering.getOrderByColumns()[i];
        s.append(i == 0 ? " order by " : ", ").append(ExprUtil.toExprStr(c.getColumnExpression()));
        // Ascending is the unmarked form; only descending columns get desc.
        if (!c.isAscending()) s.append(" desc");
      }
    return s.toString();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSelect.class);

  private boolean distinct;
  /**
   * -1 marks that no top clause was set.
   */
  private long top = -1;
  private Projection projection;
  private BBqlExtent extent = new BBqlExtent("");
  private BExpression where;
  private BExpression[] groupBy;
  private Having having;
  private OrderBy ordering;
  /**
   * Until the first resolve, the engine has no clock source.
   */
  private ExprEngine engine = new ExprEngine(null);
}
