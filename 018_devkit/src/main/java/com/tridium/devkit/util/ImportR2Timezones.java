/*
 * Converts a pipe-delimited zone list, in the layout TimeZoneGen writes, into an XML time zone
 * database. main reads every non-blank, non-comment line of the file named by args[0] into an
 * R2Zone and turns each into a BTimeZone with toAx. It sorts the zones by id and passes them to
 * writeXml, which writes one zone element per zone. A nested dst element with start and end rules
 * is written only when the zone has a daylight adjustment. The output file named by args[1] is
 * replaced only after the whole input has been parsed and converted.
 */
package com.tridium.devkit.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.StringTokenizer;

import javax.baja.nre.util.SortUtil;
import javax.baja.sys.BMonth;
import javax.baja.sys.BTime;
import javax.baja.sys.BWeekday;
import javax.baja.timezone.BTimeZone;
import javax.baja.timezone.DstRule;

/**
 * ImportR2Timezones imports R2's timezones.txt resource
 */
@Deprecated
public class ImportR2Timezones
{
///////////////////////////////////////////////////////////////////////////
// Entry Point
///////////////////////////////////////////////////////////////////////////

  public static void main(String[] args)
    throws Exception
  {
    // parse R2 file
    File f = new File(args[0]);
    // A missing argument throws ArrayIndexOutOfBoundsException before any file is opened.
    BufferedReader in = new BufferedReader(new FileReader(f));
    R2Zone[] r2zones = parseR2(in);
    in.close();

    // convert to Ax
    BTimeZone[] zones = new BTimeZone[r2zones.length];
    // Each parsed line yields exactly one zone at the same index, so the array length equals the
    // count of data lines.
    for (int i=0; i<zones.length; ++i)
      zones[i] = r2zones[i].toAx();

    // sort by id
    SortUtil.sort(zones, zones, new ZoneIdComparator());

    // write xml file
    f = new File(args[1]);
    // Any existing output file is removed, so the XML starts from an empty file.
    if (f.exists()) f.delete();
    PrintWriter out = new PrintWriter(new FileOutputStream(f));
    writeXml(out, zones);
    out.flush();
    out.close();
  }

///////////////////////////////////////////////////////////////////////////
// Generate XML
///////////////////////////////////////////////////////////////////////////

  public static void writeXml(PrintWriter out, BTimeZone[] zones)
    throws IOException
  {
    // The header comment carries the generation date, so two runs on different days give different
    // files for the same input.
    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    out.println();
    out.println("<!--");
    out.println("\n  Time Zone Database\n");
    out.print("  ");
    // Four or more M letters make SimpleDateFormat print the full month name in the default
    // locale.
    out.print(new SimpleDateFormat("dd MMMMMMM yyyy").format(new Date()));
    out.println("   Auto-generated from R2 timezones.txt");
    out.println("\n-->\n");
    out.println("<timezonedb>");
    for (int i=0; i<zones.length; ++i)
      writeXml(out, zones[i], 2);
    out.println("</timezonedb>");
  }

  /**
   * The zone element gets id and utcOffset only; each nested level is indented two more spaces, so
   * with indent 2 the dst line is at 4 and its rule lines at 6.
   */
  public static void writeXml(PrintWriter out, BTimeZone zone, int indent)
    throws IOException
  {
    pad(out, indent); out.print("<zone ");
    out.print("id=\""); out.print(zone.getId()); out.print("\"");
    // Offsets are milliseconds, so -18000000 prints as "-5h" through formatRelTime.
    out.print(" utcOffset=\""); out.print(formatRelTime(zone.getUtcOffset())); out.print("\"");
    if (zone.getDaylightAdjustment() == 0)
    {
      out.println("/>");
    }
    else
    {
      out.println(">");
      indent+=2;
      pad(out, indent);
      out.print("<dst");
      out.print(" savings=\""); out.print(formatRelTime(zone.getDaylightAdjustment())); out.println("\">");
      writeDstRule(out, "start",  zone.getDaylightStartRule(), indent+2);
      writeDstRule(out, "end",    zone.getDaylightEndRule(),   indent+2);
      pad(out, indent); out.println("</dst>");
      indent-=2;
      pad(out, indent); out.println("</zone>");
    }
  }

  /**
   * time and month are always written, week only when not -1, weekday only when non-null, and day
   * according to dayMode: 0 plain, 2 with a leading "...", 1 with a trailing "...", -1 omitted;
   * for example day 8 with dayMode 1 gives day="8...".
   */
  public static void writeDstRule(PrintWriter out, String elemName, DstRule rule, int indent)
    throws IOException
  {
    pad(out, indent); out.print("<"); out.print(elemName);
    out.print(" "); attr(out, "time", formatTime(rule.getTime(), rule.getTimeMode()));

    if (rule.getWeek() != -1)
    {
      out.print(" "); attr(out, "week", DstRule.encodeWeek(rule.getWeek()));
    }

    if (rule.getWeekday() != null)
    {
      out.print(" ");
      attr(out, "weekday", rule.getWeekday().encodeToString());
    }

    out.print(" "); attr(out, "month", rule.getMonth().encodeToString());

    int dayMode = rule.getDayMode();
    if (dayMode != -1)
    {
      out.print(" ");
      if (dayMode == 0)     attr(out, "day", Integer.toString(rule.getDay()));
      else if (dayMode==2)  attr(out, "day", "..." + rule.getDay());
      else if (dayMode==1)  attr(out, "day", rule.getDay() + "...");
    }
    out.println("/>");
  }

  /**
   * The hour is unpadded and the minute is always two digits, while seconds and milliseconds are
   * dropped; 2:05 in mode 1 gives "2:05 standard", mode 0 adds no suffix and any mode outside 0 to
   * 2 throws.
   */
  private static String formatTime(BTime time, int timeMode)
  {
    StringBuffer s = new StringBuffer(16);
    int hour   = time.getHour();
    int minute = time.getMinute();
    s.append(hour);
    s.append(':');
    if (minute < 10) s.append('0');
    s.append(minute);
    // time modes: 0 = wall, 1 = standard, 2 = utc
    if      (timeMode == 1) s.append(" standard");
    else if (timeMode == 2) s.append(" utc");
    else if (timeMode != 0) throw new IllegalArgumentException("Invalide time mode: " + timeMode);
    return s.toString();
  }

  private static String formatRelTime(int relTime)
  {
    // 3600000 gives "1h", but -12600000 % 3600000 is -1800000, so a half-hour offset like that
    // prints as the raw "-12600000".
    if (relTime % 3600000 == 0) return (relTime / 3600000) + "h";
    else return Integer.toString(relTime);
  }

  private static void attr(PrintWriter out, String attrName, String attrVal)
  {
    out.print(attrName);
    out.print("=\"");
    out.print(attrVal);
    out.print("\"");
  }

  /**
   * spaces must lie between 0 and the 32 characters of PADDING, or substring throws
   * StringIndexOutOfBoundsException; the deepest nesting written here is 6.
   */
  private static void pad(PrintWriter out, int spaces)
  {
    out.print(PADDING.substring(0, spaces));
  }

  private static final String PADDING = "                                ";

///////////////////////////////////////////////////////////////////////////
// R2 File Parser
///////////////////////////////////////////////////////////////////////////

  private static R2Zone[] parseR2(BufferedReader in)
    throws IOException
  {
    ArrayList<R2Zone> temp = new ArrayList<R2Zone>(100);
    String line;
    // Trimming first lets indented comments and whitespace-only lines be skipped, and every other
    // line must be a complete record or the R2Zone constructor throws.
    while ((line = in.readLine()) != null)
    {
      line = line.trim();
      if (line.length() == 0) continue;
      if (line.charAt(0) == '#') continue;
      temp.add(new R2Zone(line));
    }
    return temp.toArray(new R2Zone[temp.size()]);
  }

///////////////////////////////////////////////////////////////////////////
// R2Zone
///////////////////////////////////////////////////////////////////////////

  private static class R2Zone
  {
    /**
     * spec is kept unchanged so toString can return the original line.
     */
    public R2Zone(String spec)
    {
      this.spec = spec;
      parse(spec);
    }

    public void parse(String spec)
    {
      // StringTokenizer merges adjacent delimiters, so an empty field shifts the rest; fewer than
      // ten tokens throws NoSuchElementException, a non-integer throws NumberFormatException, and
      // tokens beyond the tenth are ignored.
      StringTokenizer t = new StringTokenizer(spec, "|");
      id              = t.nextToken();
      rawOffset       = Integer.parseInt(t.nextToken());
      startMonth      = Integer.parseInt(t.nextToken());
      startDay        = Integer.parseInt(t.nextToken());
      startDayOfWeek  = Integer.parseInt(t.nextToken());
      startTime       = Integer.parseInt(t.nextToken());
      endMonth        = Integer.parseInt(t.nextToken());
      endDay          = Integer.parseInt(t.nextToken());
      endDayOfWeek    = Integer.parseInt(t.nextToken());
      endTime         = Integer.parseInt(t.nextToken());
    }

    public BTimeZone toAx()
    {
      // Both zero marks a zone without daylight time, which is how TimeZoneGen writes such zones;
      // every other zone gets a fixed one-hour saving.
      if (startMonth == 0 && startDay == 0)
        return BTimeZone.make(id, rawOffset);
      else
        return BTimeZone.make(id, rawOffset, 3600000,
                              getStartRule(), getEndRule());
    }

    public DstRule getStartRule()
    {
      return getRule(startMonth, startDay, startDayOfWeek, startTime);
    }

    public DstRule getEndRule()
    {
      return getRule(endMonth, endDay, endDayOfWeek, endTime);
    }

    /**
     * The sign of dayOfWeek picks the rule kind: 0 is an exact day of month; negative is a weekday
     * on or after day when day is positive, else on or before its absolute value; positive treats
     * day as a week number, so month 2, day 8, dayOfWeek -1 means the first Sunday on or after
     * March 8.
     */
    public DstRule getRule(int month, int day, int dayOfWeek, int time)
    {
      if (dayOfWeek == 0)
      {
        return DstRule.makeExact(toTime(time), toMonth(month), day);
      }
      else if (dayOfWeek < 0)
      {
        if (day > 0)
          return DstRule.makeOnOrAfter(toTime(time), toMonth(month), day, toWeekday(dayOfWeek));
        else
          return DstRule.makeOnOrBefore(toTime(time), toMonth(month), Math.abs(day), toWeekday(dayOfWeek));
      }
      else
      {
        // Here day is a week code, so day -1 with dayOfWeek 1 gives week code 5 and Sunday.
        return DstRule.makeWeekday(toTime(time), toWeek(day), toWeekday(dayOfWeek), toMonth(month));
      }
    }

    /**
     * Splits milliseconds by successive division, for example 5430500 gives 1 hour, 30 minutes, 30
     * seconds and 500 milliseconds.
     */
    public BTime toTime(int millis)
    {
      int hour = millis / 3600000;
      millis -= hour * 3600000;
      int minute = millis / 60000;
      millis -= minute * 60000;
      int second = millis / 1000;
      millis -= second * 1000;
      return BTime.make(hour, minute, second, millis);
    }

    /**
     * Weeks 1 to 5 map to 0 to 4 and -1 maps to 5; any other value throws.
     */
    public int toWeek(int w)
    {
      if (w == 1) return 0;
      if (w == 2) return 1;
      if (w == 3) return 2;
      if (w == 4) return 3;
      if (w == 5) return 4;
      if (w == -1) return 5;
      throw new IllegalArgumentException("Invalid week specification: " + w);
    }

    /**
     * The absolute value is taken because the sign only selects on-or-after versus on-or-before; 1
     * to 7 run Sunday through Saturday as in java.util.Calendar.
     */
    public BWeekday toWeekday(int jdkWeekday)
    {
      jdkWeekday = Math.abs(jdkWeekday);
      if (jdkWeekday == 1) return BWeekday.sunday;
      if (jdkWeekday == 2) return BWeekday.monday;
      if (jdkWeekday == 3) return BWeekday.tuesday;
      if (jdkWeekday == 4) return BWeekday.wednesday;
      if (jdkWeekday == 5) return BWeekday.thursday;
      if (jdkWeekday == 6) return BWeekday.friday;
      if (jdkWeekday == 7) return BWeekday.saturday;
      throw new IllegalArgumentException("Invalid day of week specification: " + jdkWeekday);
    }

    /**
     * Months are zero-based as in java.util.Calendar, so 0 is January and 11 is December.
     */
    public BMonth toMonth(int jdkMonth)
    {
      jdkMonth = Math.abs(jdkMonth);
      if (jdkMonth == 0)  return BMonth.january;
      if (jdkMonth == 1)  return BMonth.february;
      if (jdkMonth == 2)  return BMonth.march;
      if (jdkMonth == 3)  return BMonth.april;
      if (jdkMonth == 4)  return BMonth.may;
      if (jdkMonth == 5)  return BMonth.june;
      if (jdkMonth == 6)  return BMonth.july;
      if (jdkMonth == 7)  return BMonth.august;
      if (jdkMonth == 8)  return BMonth.september;
      if (jdkMonth == 9)  return BMonth.october;
      if (jdkMonth == 10) return BMonth.november;
      if (jdkMonth == 11) return BMonth.december;
      throw new IllegalArgumentException("Invalid month specification: " + jdkMonth);

    }

    public String toString() { return spec; }

    String spec;
    String id;
    int rawOffset;
    int startMonth;
    int startDay;
    int startDayOfWeek;
    int startTime;
    int endMonth;
    int endDay;
    int endDayOfWeek;
    int endTime;
  }

///////////////////////////////////////////////////////////////////////////
// Comparators
///////////////////////////////////////////////////////////////////////////

  private static class ZoneIdComparator implements Comparator<BTimeZone>
  {
    /**
     * String.compareTo orders by UTF-16 code unit, so upper-case ids sort before lower-case ones.
     */
    public int compare(BTimeZone v1, BTimeZone v2)
    {
      String id1 = v1.getId();
      String id2 = v2.getId();
      return id1.compareTo(id2);
    }
  }

}
