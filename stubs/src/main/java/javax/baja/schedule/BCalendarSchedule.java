// Stand-in for the host framework: a calendar schedule, in effect on the days that "dates" lists ("2026-12-25,2027-01-01").
package javax.baja.schedule;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCalendarSchedule extends BAbstractSchedule
{
  public static final Property dates = newProperty(0, "", null);

  public boolean isEffective(BAbsTime t) { return ("," + getString(dates).replace(" ", "") + ",").contains("," + t.getDate().encodeToString() + ","); }

  /** The next midnight, within a year, at which it comes into effect. */
  public BAbsTime nextEvent(BAbsTime after)
  {
    BAbsTime day = BAbsTime.make(after.getDate(), javax.baja.sys.BTime.MIDNIGHT, javax.baja.timezone.BTimeZone.getLocal());
    boolean before = isEffective(after);
    for (int i = 0; i < 366; i++)
    {
      day = day.nextDay();
      boolean effective = isEffective(day);
      if (effective && !before) return day;
      before = effective;
    }
    return null;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCalendarSchedule.class);
}
