// Stand-in for the host framework: an absolute time (milliseconds since 1970, in this machine's zone).
package javax.baja.sys;

import java.io.IOException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

public final class BAbsTime extends BSimple implements Comparable<BAbsTime>
{
  public static final BAbsTime NULL = new BAbsTime(0);
  public static final BAbsTime DEFAULT = NULL;

  public static BAbsTime make(long millis) { return millis == 0 ? NULL : new BAbsTime(millis); }
  public static BAbsTime make() { return now(); }
  public static BAbsTime now() { return make(Clock.millis()); }

  private BAbsTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }
  public boolean isNull() { return millis == 0; }
  public boolean isBefore(BAbsTime t) { return millis < t.millis; }
  public boolean isAfter(BAbsTime t) { return millis > t.millis; }
  public BAbsTime add(BRelTime r) { return make(millis + r.getMillis()); }
  public int compareTo(BAbsTime o) { return Long.compare(millis, o.millis); }

  private OffsetDateTime dt() { return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toOffsetDateTime(); }
  public int getYear() { return dt().getYear(); }
  public int getDay() { return dt().getDayOfMonth(); }
  public int getHour() { return dt().getHour(); }
  public int getMinute() { return dt().getMinute(); }
  public int getSecond() { return dt().getSecond(); }

  public String encodeToString() { return isNull() ? "null" : dt().toString(); }

  public BObject decodeFromString(String s) throws IOException
  {
    if (s.equals("null")) return NULL;
    try { return make(OffsetDateTime.parse(s).toInstant().toEpochMilli()); }
    catch (DateTimeParseException e) { throw new IOException("Invalid abstime: " + s); }
  }

  public javax.baja.timezone.BTimeZone getTimeZone() { return javax.baja.timezone.BTimeZone.make(ZoneId.systemDefault().getId()); }

  private final long millis;

  public static final Type TYPE = Sys.loadType(BAbsTime.class);
  public BWeekday getWeekday() { return BWeekday.make(dt().getDayOfWeek().getValue() % 7); }
  public BMonth getMonth() { return BMonth.make(dt().getMonthValue() - 1); }

  /** The time of a date and time of day in a zone. */
  public static BAbsTime make(BDate d, BTime t, javax.baja.timezone.BTimeZone tz)
  {
    return make(java.time.LocalDate.of(d.getYear(), d.getMonth().getMonthOfYear(), d.getDay())
      .atTime(t.getHour(), t.getMinute(), t.getSecond()).atZone(ZoneId.of(tz.getId())).toInstant().toEpochMilli());
  }
  public BDate getDate() { return BDate.make(this); }
  /** The same time of day on the next day. */
  public BAbsTime nextDay() { return make(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).plusDays(1).toInstant().toEpochMilli()); }
  /** The time from this one to another (negative when the other is earlier). */
  public BRelTime delta(BAbsTime to) { return BRelTime.make(to.millis - millis); }

  /** The instant; the stand-in keeps no zone with a time. */
  public static BAbsTime make(long millis, javax.baja.timezone.BTimeZone tz) { return make(millis); }
  /** Midnight of the day, in this machine's time zone. */
  public static BAbsTime make(int year, BMonth month, int day)
  {
    return make(java.time.LocalDate.of(year, month.getOrdinal() + 1, day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
  }

  /** The time of day, with seconds and milliseconds as the facets showSeconds and showMilliseconds ask. */
  public String toTimeString(BFacets f)
  {
    boolean ms = f != null && f.get("showMilliseconds") == BBoolean.TRUE;
    boolean s = ms || f == null || f.get("showSeconds") != BBoolean.FALSE;
    return dt().toLocalTime().format(java.time.format.DateTimeFormatter.ofPattern(ms ? "HH:mm:ss.SSS" : s ? "HH:mm:ss" : "HH:mm"));
  }

  public static BAbsTime make(int year, BMonth month, int day, int hour, int min, int sec, int millis, javax.baja.timezone.BTimeZone tz)
  {
    return make(java.time.ZonedDateTime.of(year, month.getOrdinal() + 1, day, hour, min, sec, millis * 1_000_000, ZoneId.of(tz.getId())).toInstant().toEpochMilli());
  }

  /** The time of day of this time, in the local time zone. */
  public BTime getTime() { java.time.LocalTime t = java.time.Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalTime(); return BTime.make(t.getHour(), t.getMinute(), t.getSecond(), t.getNano() / 1000000); }
}
