// Stand-in for the host framework: a time of day (hour, minute, second, millisecond).
package javax.baja.sys;

import java.io.IOException;

public final class BTime extends BSimple
{
  public static final BTime DEFAULT = new BTime(0);

  public static BTime make(int hour, int minute, int second) { return make(hour, minute, second, 0); }
  public static BTime make(int hour, int minute, int second, int millis)
  {
    if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59 || millis < 0 || millis > 999)
      throw new IllegalArgumentException("Invalid time " + hour + ":" + minute + ":" + second);
    return new BTime(((hour * 60 + minute) * 60 + second) * 1000 + millis);
  }
  public static BTime make(BAbsTime t) { return make(t.getHour(), t.getMinute(), t.getSecond()); }

  private BTime(int millis) { this.millis = millis; }

  public int getHour() { return millis / 3_600_000; }
  public int getMinute() { return millis / 60_000 % 60; }
  public int getSecond() { return millis / 1000 % 60; }
  public int getMillisecond() { return millis % 1000; }
  public int getTimeOfDayMillis() { return millis; }

  public String encodeToString() { return String.format("%02d:%02d:%02d.%03d", getHour(), getMinute(), getSecond(), getMillisecond()); }

  public BObject decodeFromString(String s) throws IOException
  {
    try
    {
      String[] p = s.split("[:.]");
      return make(Integer.parseInt(p[0]), Integer.parseInt(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : 0, p.length > 3 ? Integer.parseInt(p[3]) : 0);
    }
    catch (RuntimeException e) { throw new IOException("Invalid time: " + s); }
  }

  public String toString(Context cx) { return String.format("%02d:%02d:%02d", getHour(), getMinute(), getSecond()); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTime.class);

  private final int millis;
}
