// Stand-in for the host framework: a time of day (hour, minute, second, millisecond).
package javax.baja.sys;

import java.io.IOException;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;

/**
 * Wraps a java.time LocalTime: make rejects out-of-range fields as LocalTime.of does, and decoding
 * reads ISO-8601 text or throws IOException.
 */
public final class BTime extends BSimple
{
  public static final BTime DEFAULT = new BTime(LocalTime.MIDNIGHT);

  public static BTime make(int hour, int minute, int second, int millis)
  {
    return new BTime(LocalTime.of(hour, minute, second, millis * 1_000_000));
  }

  private BTime(LocalTime t) { this.t = t; }

  public int getHour() { return t.getHour(); }
  public int getMinute() { return t.getMinute(); }

  public String encodeToString() { return t.toString(); }

  public BObject decodeFromString(String s) throws IOException
  {
    try { return new BTime(LocalTime.parse(s.trim())); } catch (DateTimeParseException e) { throw new IOException("Invalid time: " + s); }
  }

  private final LocalTime t;

  public static BTime make(int hour, int minute, int second) { return make(hour, minute, second, 0); }
  public static BTime make(BAbsTime t) { return make(t.getHour(), t.getMinute(), t.getSecond()); }
  public int getSecond() { return t.getSecond(); }
  public String toString(Context cx) { return String.format("%02d:%02d:%02d", getHour(), getMinute(), getSecond()); }

  public static final BTime MIDNIGHT = DEFAULT;
}
