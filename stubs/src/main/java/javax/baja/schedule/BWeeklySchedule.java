// Stand-in for the host framework: a weekly schedule; "week" holds its time ranges ("mon,tue 08:00-17:00 value; ..."),
// and the default output holds outside them.
package javax.baja.schedule;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BSimple;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWeeklySchedule extends BControlSchedule
{
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public static final Property week = newProperty(0, "", null);
  public static final Property defaultOutput = newProperty(0, new BStatusBoolean(false), null);
  public static final Property out = newProperty(0, new BStatusBoolean(false), null);

  public BFacets getFacets() { return (BFacets)get(facets); }

  public boolean isEffective(BAbsTime t) { return true; }

  /** The range in force at the time ("mon,tue 08:00-17:00 value"), or the default output property. */
  public Object getOutputSource(BAbsTime t)
  {
    ZonedDateTime z = zoned(t);
    for (String r : ranges())
    {
      String[] p = r.split("\\s+");
      LocalTime[] se = times(p[1]);
      LocalTime now = z.toLocalTime();
      if (days(p[0]).contains(z.getDayOfWeek().name().substring(0, 3).toLowerCase()) && !now.isBefore(se[0]) && now.isBefore(se[1]))
        return r;
    }
    return defaultOutput;
  }

  public BStatusValue getOutput(BAbsTime t)
  {
    Object src = getOutputSource(t);
    BStatusValue def = (BStatusValue)get(defaultOutput);
    if (src == defaultOutput) return def;
    String[] p = ((String)src).split("\\s+", 3);
    BStatusValue v = (BStatusValue)def.newCopy();
    try { v.set("value", (BSimple)((BSimple)def.get("value")).decodeFromString(p.length > 2 ? p[2] : "")); }
    catch (Exception e) { throw new IllegalStateException("Invalid value in range \"" + src + "\"", e); }
    return v;
  }

  /** The text of a source that getOutputSource gave. */
  public String getSummary(Object source) { return source == defaultOutput ? "default output" : String.valueOf(source).split("\\s+", 3)[0] + " " + String.valueOf(source).split("\\s+", 3)[1]; }

  public BAbsTime nextEvent(BAbsTime after)
  {
    ZonedDateTime from = zoned(after), best = null;
    for (String r : ranges())
    {
      String[] p = r.split("\\s+");
      java.util.List<String> days = days(p[0]);
      for (int d = 0; d <= 7; d++)
      {
        ZonedDateTime day = from.truncatedTo(ChronoUnit.DAYS).plusDays(d);
        if (!days.contains(day.getDayOfWeek().name().substring(0, 3).toLowerCase())) continue;
        for (LocalTime lt : times(p[1]))
        {
          ZonedDateTime e = lt.equals(LocalTime.MAX) ? day.plusDays(1) : day.with(lt);
          if (e.isAfter(from) && (best == null || e.isBefore(best))) best = e;
        }
      }
    }
    return best == null ? null : BAbsTime.make(best.toInstant().toEpochMilli());
  }

  private String[] ranges()
  {
    String w = getString(week).trim();
    return w.isEmpty() ? new String[0] : w.split("\\s*;\\s*");
  }

  private static java.util.List<String> days(String s)
  {
    java.util.List<String> l = new java.util.ArrayList<>();
    for (String d : s.split(",")) l.add(d.toLowerCase());
    return l;
  }

  private static LocalTime[] times(String s)
  {
    String[] t = s.split("-");
    return new LocalTime[] { LocalTime.parse(t[0]), t[1].equals("24:00") ? LocalTime.MAX : LocalTime.parse(t[1]) };
  }

  private static ZonedDateTime zoned(BAbsTime t) { return Instant.ofEpochMilli(t.getMillis()).atZone(ZoneId.systemDefault()); }


  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWeeklySchedule.class);
}
