/*
 * Supplies BQL's aggregate functions and a count function over a query's table. Each static Type[]
 * field names a function by the aggregator type that runs it. An aggregator receives values one by
 * one through aggregate, keeps running state in its fields and yields the result from commit. Max
 * reuses Min's comparison with the sign flipped.
 */
package com.tridium.bql;

import com.tridium.bql.expression.ExprEngine;

import javax.baja.bql.BIAggregator;
import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.naming.OrdTarget;
import javax.baja.query.BNull;
import javax.baja.sys.BDouble;
import javax.baja.sys.BLong;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BBqlLibrary is the standard function library of BQL. Each public static final
 * Type[] field defines an aggregate function by the aggregator types that may run
 * it; nulls are skipped by every aggregate.
 */
public class BBqlLibrary
  extends BObject
{
  public static final Type[] count = { Count.TYPE };
  public static final Type[] sum = { Sum.TYPE };
  public static final Type[] min = { Min.TYPE };
  public static final Type[] max = { Max.TYPE };
  public static final Type[] avg = { Avg.TYPE };

  /** Function query: the number of rows of the table that a query gives. */
  public static BLong count(OrdTarget base, BITable<?> table)
  {
    long n = 0;
    // Walks the whole cursor once, and try-with-resources closes it even when next fails.
    try (TableCursor<?> c = table.cursor())
    {
      while (c.next()) n++;
    }
    return BLong.make(n);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBqlLibrary.class);

////////////////////////////////////////////////////////////////
// Aggregators
////////////////////////////////////////////////////////////////

  public static class Count extends BObject implements BIAggregator
  {
    /**
     * Any value other than BNull counts, numeric or not.
     */
    public void aggregate(BObject o) { if (!(o instanceof BNull)) n++; }
    public BLong commit() { return BLong.make(n); }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(Count.class);
    private long n;
  }

  public static class Sum extends BObject implements BIAggregator
  {
    /**
     * Non-numbers are ignored, so a sum over no numbers commits 0.0.
     */
    public void aggregate(BObject o) { if (o instanceof BNumber) total += ((BNumber)o).getDouble(); }
    public BDouble commit() { return BDouble.make(total); }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(Sum.class);
    private double total;
  }

  public static class Avg extends BObject implements BIAggregator
  {
    public void aggregate(BObject o)
    {
      if (!(o instanceof BNumber)) return;
      total += ((BNumber)o).getDouble();
      n++;
    }
    /**
     * With no numbers the result is NaN; for 2 and 4, a total of 6 over n of 2 gives 3.0.
     */
    public BDouble commit() { return BDouble.make(n == 0 ? Double.NaN : total / n); }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(Avg.class);
    private double total;
    private long n;
  }

  public static class Min extends BObject implements BIAggregator
  {
    public void aggregate(BObject o)
    {
      if (o instanceof BNull) return;
      // The first non-null value is taken without comparing.
      if (best == null) { best = o; return; }
      Integer c = ExprEngine.compare(o, best);
      // A null from compare leaves best unchanged. With sign 1, a value below best replaces it.
      // Max sets sign to -1, so for best 5 and value 7 the product is negative and 7 wins.
      if (c != null && sign * c.intValue() < 0) best = o;
    }
    /**
     * With no non-null values the result is BNull.NULL.
     */
    public BObject commit() { return best == null ? BNull.NULL : best; }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(Min.class);
    int sign = 1;
    private BObject best;
  }

  public static class Max extends Min
  {
    public Max() { sign = -1; }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(Max.class);
  }
}
