/*
 * Lists the kinds of dynamic time range: a fixed range, and nine periods measured against the time
 * asked about.
 */
package com.tridium.bql.util;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The kind of a dynamic time range: a fixed range, or a period counted back from now.
 */
public final class BDynamicTimeRangeType
  extends BFrozenEnum
{
  /**
   * BDynamicTimeRange.bound switches on these ordinals, with 0 falling to its fixed start and end.
   * Renumbering any entry therefore changes which period is computed.
   */
  public static final BDynamicTimeRangeType timeRange = new BDynamicTimeRangeType(0);
  public static final BDynamicTimeRangeType today = new BDynamicTimeRangeType(1);
  public static final BDynamicTimeRangeType yesterday = new BDynamicTimeRangeType(2);
  public static final BDynamicTimeRangeType last24Hours = new BDynamicTimeRangeType(3);
  public static final BDynamicTimeRangeType weekToDate = new BDynamicTimeRangeType(4);
  public static final BDynamicTimeRangeType lastWeek = new BDynamicTimeRangeType(5);
  public static final BDynamicTimeRangeType monthToDate = new BDynamicTimeRangeType(6);
  public static final BDynamicTimeRangeType lastMonth = new BDynamicTimeRangeType(7);
  public static final BDynamicTimeRangeType yearToDate = new BDynamicTimeRangeType(8);
  public static final BDynamicTimeRangeType lastYear = new BDynamicTimeRangeType(9);

  private BDynamicTimeRangeType(int ordinal) { super(ordinal); }

  /** The type of a tag; an unknown tag throws. */
  public static BDynamicTimeRangeType make(String tag)
  {
    // The lookup uses the shared enum range. BDynamicTimeRange.decodeFromString turns the
    // RuntimeException this throws for an unknown tag into an IOException.
    return (BDynamicTimeRangeType)timeRange.getRange().get(tag);
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicTimeRangeType.class);
}
