package com.tridium.bql;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BBqlTime is the time function library (now, today, yesterday). The expression
 * engine passes the query's clock as the first argument.
 */
public class BBqlTime
  extends BObject
{
  public static BAbsTime now(BDateTimeSource src) { return src.getNow(); }

  /** Midnight starting the current day. */
  public static BAbsTime today(BDateTimeSource src) { return startOfDay(src.getNow().getMillis(), 0); }

  /** Midnight starting the day before. */
  public static BAbsTime yesterday(BDateTimeSource src) { return startOfDay(src.getNow().getMillis(), -1); }

  private static BAbsTime startOfDay(long millis, int days)
  {
    java.util.Calendar c = java.util.Calendar.getInstance();
    c.setTimeInMillis(millis);
    c.set(java.util.Calendar.HOUR_OF_DAY, 0);
    c.set(java.util.Calendar.MINUTE, 0);
    c.set(java.util.Calendar.SECOND, 0);
    c.set(java.util.Calendar.MILLISECOND, 0);
    c.add(java.util.Calendar.DAY_OF_MONTH, days);
    return BAbsTime.make(c.getTimeInMillis());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBqlTime.class);
}
