/*
 * Writes the pipe-delimited zone list that ImportR2Timezones reads: a block of # comment lines
 * naming the ten fields, then one line per JDK zone in id order. For a zone with daylight time,
 * getCompatibleTimeZone reflectively takes its last rule instance as a SimpleTimeZone copy, and
 * the getters read that copy's private start and end fields; zones without daylight time get zeros
 * in all eight rule fields. init fills the shared static Method and Field handles once, and each
 * reflective getter calls it before use. Zones whose DST savings are neither zero nor one hour are
 * reported on standard output and left out.
 */
package com.tridium.devkit.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * TimeZoneGen is used to generate the timezones.txt file.
 */
public class TimeZoneGen
{
  /**
   * Writes one line per JDK zone in the format ImportR2Timezones parses. The process exits with
   * status 1 after an exception has been printed, else with status 0.
   */
  public static void main(String[] args)
  {
    try
    {
      if (args.length < 1)
      {
        System.out.println("usage: TimeZoneGen < file>");
        return;
      }

        File f = new File(args[0]);
        PrintWriter out = new PrintWriter(new FileWriter(f));
        out.print("#\n");
        out.print("# timezones.txt\n");
        out.print("# Fields:\n");
        out.print("#  ID\n");
        out.print("#  RawOffset\n");
        out.print("#  StartMonth\n");
        out.print("#  StartDay\n");
        out.print("#  StartDayOfWeek\n");
        out.print("#  StartTime\n");
        out.print("#  EndMonth\n");
        out.print("#  EndDay\n");
        out.print("#  EndDayOfWeek\n");
        out.print("#  EndTime\n");
        out.print("#\n");

        // Ids come straight from the JDK, and each is resolved to a TimeZone before sorting.
        String[] ids = TimeZone.getAvailableIDs();

        // The set orders zones by id, and a zone whose id compares equal to one already present is
        // not added.
        TreeSet<TimeZone> tzSet = new TreeSet<TimeZone>(new Comparator<TimeZone>()
        {
          public int compare(TimeZone z1, TimeZone z2)
          {
            return z1.getID().compareTo(z2.getID());
          }
        });

        for (int i=0; i<ids.length; ++i)
          tzSet.add(TimeZone.getTimeZone(ids[i]));

        Iterator<TimeZone> i = tzSet.iterator();
        // write may skip a zone, so the file can hold fewer lines than there are ids.
        while (i.hasNext())
          write(i.next(), out);

        out.close();
    }
    catch(Exception e)
    {
      // A stack trace and exit status 1 follow any failure, including a reflection failure in
      // init; the output file may then be incomplete.
      e.printStackTrace();
      System.exit(1);
    }
    System.exit(0);
  }

  private static void write(TimeZone javaTz, PrintWriter out)
    throws Exception
  {
    // The savings check and every field below read the converted zone, not the JDK zone passed in.
    TimeZone tz = TimeZoneGen.getCompatibleTimeZone(javaTz);
    int dstSavings = TimeZoneGen.getDstSavings(tz);
    // 60*60*1000 is 3600000 ms, the only non-zero saving ImportR2Timezones can represent, since it
    // passes 3600000 for every daylight zone.
    if (dstSavings != 0 && dstSavings != 60*60*1000)
    {
      System.out.println("WARNING: unsupported daylight time offset for time zone " + tz.getID());
      return;
    }

    out.print(tz.getID());
    out.print("|");
    // The field order here must match the order R2Zone.parse reads, and no field may be empty.
    out.print(""+TimeZoneGen.getRawOffset(tz));
    out.print("|");
    out.print(""+TimeZoneGen.getStartMonth(tz));
    out.print("|");
    out.print(""+TimeZoneGen.getStartDay(tz));
    out.print("|");
    out.print(""+TimeZoneGen.getStartDayOfWeek(tz));
    out.print("|");
    out.print(""+TimeZoneGen.getStartTime(tz));
    out.print("|");
    out.print(""+TimeZoneGen.getEndMonth(tz));
    out.print("|");
    out.print(""+TimeZoneGen.getEndDay(tz));
    out.print("|");
    out.print(""+TimeZoneGen.getEndDayOfWeek(tz));
    out.print("|");
    out.print(""+TimeZoneGen.getEndTime(tz));
    out.print("\n");
  }

  private static int getRawOffset(TimeZone tz)
    throws Exception
  {
    return tz.getRawOffset();
  }

  private static boolean useDaylightTime(TimeZone tz)
    throws Exception
  {
    return tz.useDaylightTime();
  }

  /**
   * The call goes through the handle init prepares, and its boxed Integer result is unboxed.
   */
  private static int getDstSavings(TimeZone tz)
    throws Exception
  {
    init();
    Integer result = (Integer)tzGetDSTSavings.invoke(tz, TimeZoneGen.NO_OBJECTS);
    return result.intValue();
  }

  private static int getStartMonth(TimeZone tz)
    throws Exception
  {
    // Returning 0 for zones without daylight time gives a start month and start day of zero, which
    // toAx treats as no daylight rule.
    if (tz.useDaylightTime())
    {
      init();
      return ((Integer)stzStartMonth.get(tz)).intValue();
    }
    else return 0;
  }

  private static int getStartDay(TimeZone tz)
    throws Exception
  {
    if (tz.useDaylightTime())
    {
      init();
      return ((Integer)stzStartDay.get(tz)).intValue();
    }
    else return 0;
  }

  private static int getStartDayOfWeek(TimeZone tz)
    throws Exception
  {
    if (tz.useDaylightTime())
    {
      init();
      return ((Integer)stzStartDayOfWeek.get(tz)).intValue();
    }
    else return 0;
  }

  private static int getStartTime(TimeZone tz)
    throws Exception
  {
    if (tz.useDaylightTime())
    {
      init();
      return ((Integer)stzStartTime.get(tz)).intValue();
    }
    else return 0;
  }

  private static int getEndMonth(TimeZone tz)
    throws Exception
  {
    if (tz.useDaylightTime())
    {
      init();
      return ((Integer)stzEndMonth.get(tz)).intValue();
    }
    else return 0;
  }

  private static int getEndDay(TimeZone tz)
    throws Exception
  {
    if (tz.useDaylightTime())
    {
      init();
      return ((Integer)stzEndDay.get(tz)).intValue();
    }
    else return 0;
  }

  private static int getEndDayOfWeek(TimeZone tz)
    throws Exception
  {
    if (tz.useDaylightTime())
    {
      init();
      return ((Integer)stzEndDayOfWeek.get(tz)).intValue();
    }
    else return 0;
  }

  private static int getEndTime(TimeZone tz)
    throws Exception
  {
    if (tz.useDaylightTime())
    {
      init();
      return ((Integer)stzEndTime.get(tz)).intValue();
    }
    else return 0;
  }

  /**
   * The guard tests only tzGetDSTSavings, so after the first complete run every later call returns
   * at once.
   */
  private static void init()
    throws Exception
  {
    if (TimeZoneGen.tzGetDSTSavings != null) return;

    // setAccessible is itself fetched reflectively, and each handle below is made accessible right
    // after it is found.
    Method setAccessible = Class.forName("java.lang.reflect.AccessibleObject").
        getDeclaredMethod("setAccessible", new Class[] { Boolean.TYPE });

    TimeZoneGen.tzGetDSTSavings = Class.forName("java.util.TimeZone").
        getDeclaredMethod("getDSTSavings", TimeZoneGen.NO_CLASSES);
    setAccessible.invoke(TimeZoneGen.tzGetDSTSavings, new Object[] { Boolean.TRUE });

    // This method belongs to a JDK-internal class, so invoking it on a zone that is not a
    // sun.util.calendar.ZoneInfo throws.
    TimeZoneGen.ziGetLastRuleInstance = Class.forName("sun.util.calendar.ZoneInfo").
        getDeclaredMethod("getLastRuleInstance", TimeZoneGen.NO_CLASSES);
    setAccessible.invoke(TimeZoneGen.ziGetLastRuleInstance, new Object[] { Boolean.TRUE });

    Class<?> cSimpleTimeZone = Class.forName("java.util.SimpleTimeZone");

    TimeZoneGen.stzMakeRulesCompatible = cSimpleTimeZone.getDeclaredMethod("makeRulesCompatible", TimeZoneGen.NO_CLASSES);
    setAccessible.invoke(TimeZoneGen.stzMakeRulesCompatible, new Object[] { Boolean.TRUE });


    TimeZoneGen.stzStartMode = cSimpleTimeZone.getDeclaredField("startMode");
    setAccessible.invoke(TimeZoneGen.stzStartMode, new Object[] { Boolean.TRUE });

    TimeZoneGen.stzStartMonth = cSimpleTimeZone.getDeclaredField("startMonth");
    setAccessible.invoke(TimeZoneGen.stzStartMonth, new Object[] { Boolean.TRUE });

    TimeZoneGen.stzStartDay = cSimpleTimeZone.getDeclaredField("startDay");
    setAccessible.invoke(TimeZoneGen.stzStartDay, new Object[] { Boolean.TRUE });

    TimeZoneGen.stzStartDayOfWeek = cSimpleTimeZone.getDeclaredField("startDayOfWeek");
    setAccessible.invoke(TimeZoneGen.stzStartDayOfWeek, new Object[] { Boolean.TRUE });

    TimeZoneGen.stzStartTime = cSimpleTimeZone.getDeclaredField("startTime");
    setAccessible.invoke(TimeZoneGen.stzStartTime, new Object[] { Boolean.TRUE });

    TimeZoneGen.stzStartTimeMode = cSimpleTimeZone.getDeclaredField("startTimeMode");
    setAccessible.invoke(TimeZoneGen.stzStartTimeMode, new Object[] { Boolean.TRUE });

    TimeZoneGen.stzEndMode = cSimpleTimeZone.getDeclaredField("endMode");
    setAccessible.invoke(TimeZoneGen.stzEndMode, new Object[] { Boolean.TRUE });

    TimeZoneGen.stzEndMonth = cSimpleTimeZone.getDeclaredField("endMonth");
    setAccessible.invoke(TimeZoneGen.stzEndMonth, new Object[] { Boolean.TRUE });

    TimeZoneGen.stzEndDay = cSimpleTimeZone.getDeclaredField("endDay");
    setAccessible.invoke(TimeZoneGen.stzEndDay, new Object[] { Boolean.TRUE });

    TimeZoneGen.stzEndDayOfWeek = cSimpleTimeZone.getDeclaredField("endDayOfWeek");
    setAccessible.invoke(TimeZoneGen.stzEndDayOfWeek, new Object[] { Boolean.TRUE });

    TimeZoneGen.stzEndTime = cSimpleTimeZone.getDeclaredField("endTime");
    setAccessible.invoke(TimeZoneGen.stzEndTime, new Object[] { Boolean.TRUE });

    TimeZoneGen.stzEndTimeMode = cSimpleTimeZone.getDeclaredField("endTimeMode");
    setAccessible.invoke(TimeZoneGen.stzEndTimeMode, new Object[] { Boolean.TRUE });
  }

  /**
   * For a daylight zone, clones the last rule instance so the changes below go to the copy rather
   * than the returned instance, calls makeRulesCompatible on it, then overwrites both modes with
   * DOW_IN_MONTH_MODE (2) and both time modes with WALL_TIME (0); a zone without daylight time is
   * returned unchanged.
   */
  public static TimeZone getCompatibleTimeZone(TimeZone tz)
    throws Exception
  {
    if (tz.useDaylightTime())
    {
      init();
      SimpleTimeZone result =
          (SimpleTimeZone)TimeZoneGen.ziGetLastRuleInstance.invoke(tz, TimeZoneGen.NO_OBJECTS);
      result = (SimpleTimeZone)result.clone();
      TimeZoneGen.stzMakeRulesCompatible.invoke(result, TimeZoneGen.NO_OBJECTS);


      // Field.set on these int fields needs boxed values, hence the Integer constants.
      stzStartMode.set(result, TimeZoneGen.DOW_IN_MONTH_MODE_OBJ);
      stzStartTimeMode.set(result, TimeZoneGen.WALL_TIME_OBJ);
      stzEndMode.set(result, TimeZoneGen.DOW_IN_MONTH_MODE_OBJ);
      stzEndTimeMode.set(result, TimeZoneGen.WALL_TIME_OBJ);

      return result;
    }
    else
    {
      return tz;
    }
  }

//////////////////////////////////////////////////////////////////////////
// Constants
//////////////////////////////////////////////////////////////////////////

  private static final int DOM_MODE = 1;
  /**
   * WALL_TIME, STANDARD_TIME and UTC_TIME equal the values of SimpleTimeZone's public constants of
   * the same names.
   */
  private static final int DOW_IN_MONTH_MODE = 2;
  private static final int DOW_GE_DOM_MODE = 3;
  private static final int DOW_LE_DOM_MODE = 4;
  private static final int WALL_TIME = 0;
  private static final int STANDARD_TIME = 1;
  private static final int UTC_TIME = 2;
  /**
   * Boxed once so every getCompatibleTimeZone call reuses the same objects.
   */
  private static Integer WALL_TIME_OBJ = new Integer(TimeZoneGen.WALL_TIME);
  private static Integer DOW_IN_MONTH_MODE_OBJ = new Integer(TimeZoneGen.DOW_IN_MONTH_MODE);

//////////////////////////////////////////////////////////////////////////
// Reflection
//////////////////////////////////////////////////////////////////////////

  private static final Class<?>[] NO_CLASSES = new Class[] {};
  /**
   * Empty arrays for looking up and invoking methods that take no arguments.
   */
  private static final Object[] NO_OBJECTS = new Object[] {};

  /**
   * These handles stay null until init runs.
   */
  private static Method tzGetDSTSavings             = null;

  private static Method ziGetLastRuleInstance        = null;

  private static Method stzMakeRulesCompatible      = null;
  /**
   * Handles to SimpleTimeZone's private rule fields, read by the getters and written in
   * getCompatibleTimeZone.
   */
  private static Field  stzStartMode                = null;
  private static Field  stzStartMonth               = null;
  private static Field  stzStartDay                 = null;
  private static Field  stzStartDayOfWeek           = null;
  private static Field  stzStartTime                = null;
  private static Field  stzStartTimeMode            = null;
  private static Field  stzEndMode                  = null;
  private static Field  stzEndMonth                 = null;
  private static Field  stzEndDay                   = null;
  private static Field  stzEndDayOfWeek             = null;
  private static Field  stzEndTime                  = null;
  private static Field  stzEndTimeMode              = null;
}
