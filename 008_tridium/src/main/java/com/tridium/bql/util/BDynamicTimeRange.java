package com.tridium.bql.util;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A time range that is either fixed (start and end, each may be open) or a period relative to
 * the time it is asked about, e.g. today or last month. A period starts at midnight of its first
 * day and ends at midnight after its last day (or at the time asked about, for "to date" periods).
 * Encoded as the type's tag, or "timeRange;start;end" in millis (0 for open).
 */
public final class BDynamicTimeRange
  extends BSimple
{
  public static final BDynamicTimeRange DEFAULT = new BDynamicTimeRange(BDynamicTimeRangeType.today, BAbsTime.NULL, BAbsTime.NULL);

  public static BDynamicTimeRange make(BAbsTime start, BAbsTime end)
  {
    return new BDynamicTimeRange(BDynamicTimeRangeType.timeRange, start, end);
  }

  public static BDynamicTimeRange make(BDynamicTimeRangeType type)
  {
    return new BDynamicTimeRange(type, BAbsTime.NULL, BAbsTime.NULL);
  }

  private BDynamicTimeRange(BDynamicTimeRangeType type, BAbsTime start, BAbsTime end)
  {
    this.type = type;
    this.start = start;
    this.end = end;
  }

  public BDynamicTimeRangeType getRangeType() { return type; }
  public BAbsTime getFixedStartTime() { return start; }
  public BAbsTime getFixedEndTime() { return end; }

  /** The start of the range as seen at {@code now}; null when open. */
  public BAbsTime getStartTime(BAbsTime now) { return bound(now, true); }

  /** The end of the range as seen at {@code now}; null when open. */
  public BAbsTime getEndTime(BAbsTime now) { return bound(now, false); }

  private BAbsTime bound(BAbsTime now, boolean first)
  {
    LocalDate d = Instant.ofEpochMilli(now.getMillis()).atZone(ZoneId.systemDefault()).toLocalDate();
    switch (type.getOrdinal())
    {
      case 1: return first ? day(d) : day(d.plusDays(1));
      case 2: return first ? day(d.minusDays(1)) : day(d);
      case 3: return first ? BAbsTime.make(now.getMillis() - 24L * 3600 * 1000) : now;
      case 4: return first ? day(d.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))) : now;
      case 5: { LocalDate w = d.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)); return first ? day(w.minusWeeks(1)) : day(w); }
      case 6: return first ? day(d.withDayOfMonth(1)) : now;
      case 7: return first ? day(d.withDayOfMonth(1).minusMonths(1)) : day(d.withDayOfMonth(1));
      case 8: return first ? day(d.withDayOfYear(1)) : now;
      case 9: return first ? day(d.withDayOfYear(1).minusYears(1)) : day(d.withDayOfYear(1));
      default: return first ? start : end;
    }
  }

  private static BAbsTime day(LocalDate d) { return BAbsTime.make(d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()); }

  @Override
  public String encodeToString()
  {
    if (type != BDynamicTimeRangeType.timeRange) return type.getTag();
    return type.getTag() + ";" + start.getMillis() + ";" + end.getMillis();
  }

  @Override
  public BObject decodeFromString(String s) throws IOException
  {
    String[] t = s.split(";");
    try
    {
      BDynamicTimeRangeType rt = BDynamicTimeRangeType.make(t[0]);
      if (rt != BDynamicTimeRangeType.timeRange) return make(rt);
      return make(BAbsTime.make(Long.parseLong(t[1])), BAbsTime.make(Long.parseLong(t[2])));
    }
    catch (RuntimeException e)
    {
      throw new IOException("Invalid time range: " + s, e);
    }
  }

  private final BDynamicTimeRangeType type;
  private final BAbsTime start;
  private final BAbsTime end;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicTimeRange.class);
}
