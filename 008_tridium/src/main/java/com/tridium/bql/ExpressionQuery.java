package com.tridium.bql;

import com.tridium.bql.expression.ExprEngine;
import com.tridium.bql.projection.SomeProjection;
import com.tridium.bql.query.BqlVisitor;
import com.tridium.collection.BEmptyTable;
import com.tridium.collection.BListTable;

import java.util.ArrayList;

import javax.baja.bql.BqlQuery;
import javax.baja.collection.BITable;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.query.BExpression;
import javax.baja.query.BNull;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.util.Columns;
import javax.baja.sys.BObject;

public abstract class ExpressionQuery extends BqlQuery
{
  /////////////////////////////////////////////////////////////////////
  // Factory Methods
  /////////////////////////////////////////////////////////////////////

  public static SingleExpr make(BExpression single)
  {
    return new SingleExpr(single);
  }

  /////////////////////////////////////////////////////////////////////
  // SingleExpr
  /////////////////////////////////////////////////////////////////////

  public static class SingleExpr
         extends ExpressionQuery
  {
    public SingleExpr(BExpression expr)
    {
      this.expr = expr;
    }

    public OrdTarget resolve(OrdTarget base)
    {
      // evaluate the expression on base.get()
      ExprEngine engine = new ExprEngine(new BDateTimeSource());
      // The expression is evaluated against the base object, with the base target as its context.
      BObject result = engine.evaluate(expr, base.get(), base);

      // if the expression evaluates to BNull, we cannot return a target
      if (result.equals(BNull.NULL))
        throw new UnresolvedException();

      // return the resolved expression
      return new OrdTarget(base, result);
    }

    /**
     * Returns the BQL string of the expression.
     */
    public String toString()
    {
      BqlVisitor v = new BqlVisitor();
      v.visit(expr);
      return v.getQueryString();
    }

    private BExpression expr;
  }

  /////////////////////////////////////////////////////////////////////
  // ExprSet
  /////////////////////////////////////////////////////////////////////

  public static class ExprSet
         extends ExpressionQuery
  {
    /**
     * Each bare expression is wrapped as a projection column so both constructors hold the same
     * column form.
     */
    public ExprSet(BExpression[] exprs)
    {
      this.exprCols = new BProjectionColumn[exprs.length];
      for ( int i = 0; i < exprs.length; i++)
        exprCols[i] = Columns.make(exprs[i]);
      // The body is built from the columns at construction, e.g. two columns a and b give "{a,
      // b}".
      setBody(toQueryString());
    }

    public ExprSet(BProjectionColumn[] exprCols)
    {
      this.exprCols = exprCols;
      setBody(toQueryString());
    }

    public OrdTarget resolve(OrdTarget base)
    {
      // if we have no expressions, return empty table
      if (exprCols.length == 0)
        return new OrdTarget(base, new BEmptyTable());

      // if this projection has not been created yet, create
      if (proj == null)
      {
        // create a list table with the current object as the only member
        ArrayList<BObject> arr = new ArrayList<>(1);
        // The projection runs over a one-row table whose only row is the base object.
        arr.add(base.get());

        // create some projection using the expressions as the columns
        SomeProjection some = new SomeProjection(exprCols, new ExprEngine(null));

        // resolve the projection on the list table
        proj = some.getTable((BITable<BObject>)new BListTable(arr, base), base);
      }

      // The projection is built on the first resolve only; later calls return that same table even
      // if given another base.
      return new OrdTarget(base, (BObject)proj);
    }

    /**
     * Builds the query string of the expression set.
     */
    private String toQueryString()
    {
      StringBuffer sb = new StringBuffer().append('{');

      BqlVisitor v = new BqlVisitor();

      // print each expression
      for ( int i = 0; i < exprCols.length; i++)
      {
        // A separator goes before every column except the first.
        if (i > 0) sb.append(", ");
        v.visit(exprCols[i]);
        sb.append(v.getQueryString());
      }

      return sb.append('}').toString();
    }

    private final BProjectionColumn[] exprCols;
    private BITable proj;
  }
}
