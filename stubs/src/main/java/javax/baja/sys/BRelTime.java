// Stand-in for the host framework: a relative time (a duration in milliseconds).
package javax.baja.sys;

import java.io.IOException;

/**
 * Holds a duration as signed milliseconds. make turns zero into the shared DEFAULT, and the string
 * form is the bare millisecond count, which decodeFromString trims and parses back.
 */
public final class BRelTime extends BSimple
{
  public static final BRelTime DEFAULT = new BRelTime(0);
  public static final BRelTime SECOND = new BRelTime(1000L);
  public static final BRelTime MINUTE = new BRelTime(60_000L);
  public static final BRelTime HOUR = new BRelTime(3_600_000L);
  public static final BRelTime DAY = new BRelTime(86_400_000L);

  public static BRelTime make(long millis) { return millis == 0 ? DEFAULT : new BRelTime(millis); }
  public static BRelTime makeSeconds(int s) { return make(s * 1000L); }
  public static BRelTime makeMinutes(int m) { return make(m * 60_000L); }
  public static BRelTime makeHours(int h) { return make(h * 3_600_000L); }

  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }
  public int getSeconds() { return (int)(millis / 1000); }
  public int getMinutes() { return (int)(millis / 60_000); }

  public String encodeToString() { return String.valueOf(millis); }

  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Long.parseLong(s.trim())); } catch (NumberFormatException e) { throw new IOException("Invalid reltime: " + s); }
  }

  public String toString(Context cx) { return millis % 1000 == 0 ? (millis / 1000) + "s" : millis + "ms"; }

  private final long millis;

  /** The duration of these milliseconds as text, e.g. "1.5s" or "250ms". */
  public static String toString(long millis) { return millis < 1000 ? millis + "ms" : (millis / 1000.0) + "s"; }

  public int compareTo(BRelTime o) { return Long.compare(getMillis(), o.getMillis()); }

  public int getDays() { return (int)(getMillis() / 86_400_000L); }
}
