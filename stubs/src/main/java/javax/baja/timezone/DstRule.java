// Stand-in for the host framework: the day and time of a daylight saving change.
package javax.baja.timezone;

import javax.baja.sys.BMonth;
import javax.baja.sys.BTime;
import javax.baja.sys.BWeekday;

public final class DstRule
{
  /** Day modes: the day itself, the weekday on or after it, the weekday on or before it, none. */
  public static final int EXACT = 0, ON_OR_AFTER = 1, ON_OR_BEFORE = 2, NONE = -1;
  /** Time modes. */
  public static final int WALL = 0, STANDARD = 1, UTC = 2;

  public static DstRule makeExact(BTime time, BMonth month, int day)
  {
    return new DstRule(time, month, EXACT, day, -1, null);
  }

  public static DstRule makeOnOrAfter(BTime time, BMonth month, int day, BWeekday weekday)
  {
    return new DstRule(time, month, ON_OR_AFTER, day, -1, weekday);
  }

  public static DstRule makeOnOrBefore(BTime time, BMonth month, int day, BWeekday weekday)
  {
    return new DstRule(time, month, ON_OR_BEFORE, day, -1, weekday);
  }

  /** The weekday of a week of the month: week 0 to 4 the first to the fifth, 5 the last. */
  public static DstRule makeWeekday(BTime time, int week, BWeekday weekday, BMonth month)
  {
    return new DstRule(time, month, NONE, 0, week, weekday);
  }

  public static String encodeWeek(int week)
  {
    return WEEKS[week];
  }

  private DstRule(BTime time, BMonth month, int dayMode, int day, int week, BWeekday weekday)
  {
    this.time = time;
    this.month = month;
    this.dayMode = dayMode;
    this.day = day;
    this.week = week;
    this.weekday = weekday;
  }

  public BTime getTime() { return time; }
  public int getTimeMode() { return WALL; }
  public BMonth getMonth() { return month; }
  public int getDayMode() { return dayMode; }
  public int getDay() { return day; }
  public int getWeek() { return week; }
  public BWeekday getWeekday() { return weekday; }

  private static final String[] WEEKS = { "first", "second", "third", "fourth", "fifth", "last" };

  private final BTime time;
  private final BMonth month;
  private final int dayMode;
  private final int day;
  private final int week;
  private final BWeekday weekday;
}
