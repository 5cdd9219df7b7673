// Stand-in for the host framework: licence helpers (dates as the licence views show them).
package com.tridium.sys.license;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class LicenseUtil
{
  private LicenseUtil() {}

  /** The day of the time, "yyyy-MM-dd" (UTC). */
  public static String formatDate(long millis)
  {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(millis));
  }

  /** The time of a "yyyy-MM-dd" day (UTC). */
  public static long parseDate(String day)
  {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    try { return f.parse(day).getTime(); } catch (java.text.ParseException e) { throw new IllegalArgumentException("Bad date " + day); }
  }
}
