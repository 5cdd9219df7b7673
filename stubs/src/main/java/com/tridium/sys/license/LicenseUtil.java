// Stand-in for the host framework: licence helpers (dates as the licence views show them).
package com.tridium.sys.license;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class LicenseUtil
{
  private LicenseUtil() {}

  /** The day of the time, "yyyy-MM-dd" (UTC). */
  public static String formatDate(long millis) { return day().format(new Date(millis)); }

  /** The time of a "yyyy-MM-dd" day (UTC). */
  public static long parseDate(String day)
  {
    try { return day().parse(day).getTime(); } catch (java.text.ParseException e) { throw new IllegalArgumentException("Bad date " + day); }
  }

  /** The "yyyy-MM-dd" format in UTC (a new one each time: the format is not thread-safe). */
  private static SimpleDateFormat day()
  {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f;
  }
}
