// Stand-in for the host framework: a calendar date (year, month, day).
package javax.baja.sys;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;

public final class BDate extends BSimple
{
  public static final BDate DEFAULT = new BDate(LocalDate.of(2000, 1, 1));

  public static BDate make(int year, BMonth month, int day) { return new BDate(LocalDate.of(year, month.getMonthOfYear(), day)); }

  private BDate(LocalDate d) { this.d = d; }

  public int getYear() { return d.getYear(); }
  public BMonth getMonth() { return BMonth.make(d.getMonthValue() - 1); }
  public int getDay() { return d.getDayOfMonth(); }
  public boolean isAfter(BDate o) { return d.isAfter(o.d); }
  public boolean isBefore(BDate o) { return d.isBefore(o.d); }

  public boolean equals(Object o) { return o instanceof BDate && ((BDate)o).d.equals(d); }
  public int hashCode() { return d.hashCode(); }
  public String encodeToString() { return d.toString(); }
  public BObject decodeFromString(String s) throws IOException
  {
    try { return new BDate(LocalDate.parse(s.trim())); } catch (DateTimeParseException e) { throw new IOException("Invalid date: " + s); }
  }

  private final LocalDate d;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDate.class);

  public static final BDate NULL = new BDate(LocalDate.of(1, 1, 1));
  /** The date of the time, in its time zone. */
  public static BDate make(BAbsTime t) { return new BDate(java.time.Instant.ofEpochMilli(t.getMillis()).atZone(java.time.ZoneId.systemDefault()).toLocalDate()); }
}
