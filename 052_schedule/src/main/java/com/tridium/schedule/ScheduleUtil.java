package com.tridium.schedule;

import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BControlSchedule;
import javax.baja.security.AuditEvent;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

/**
 * Schedule helpers of the station side.
 */
public final class ScheduleUtil
{
  private ScheduleUtil() {}

  /**
   * Throws IllegalArgumentException if the schedule cannot give its events and, for a control
   * schedule, its output at each of them over the next week.
   */
  public static void validateSchedule(BAbstractSchedule sched, Context cx)
  {
    BAbsTime t = BAbsTime.now();
    BAbsTime end = BAbsTime.make(t.getMillis() + 7 * 86400000L);
    try
    {
      while (t != null && t.isBefore(end))
      {
        if (sched instanceof BControlSchedule) ((BControlSchedule)sched).getOutput(t);
        t = sched.nextEvent(t);
      }
    }
    catch (RuntimeException e)
    {
      throw new IllegalArgumentException("Invalid schedule: " + e.getMessage(), e);
    }
  }

  /**
   * Copies each property of the source that differs into the target, auditing the change under
   * the user of the context.
   */
  public static void stationSideAuditableCopyFrom(BAbstractSchedule target, BAbstractSchedule src, Context cx)
  {
    String user = cx == null || cx.getUser() == null ? "" : cx.getUser().getUsername();
    for (Property p : src.getPropertiesArray())
    {
      BValue v = src.get(p);
      Property tp = target.getProperty(p.getName());
      if (tp == null || v == null || v.equivalent(target.get(tp))) continue;
      String old = String.valueOf(target.get(tp));
      target.set(tp, v.newCopy(), cx);
      Sys.getAuditor().audit(new AuditEvent("Changed", String.valueOf(target.getSlotPath()), p.getName(), old, String.valueOf(v), user));
    }
  }
}
