/*
 * Declares what a schedule editor asks of a schedule's agent: a snapshot to edit, saving it back,
 * and the dates, calendar schedules, summary rows and options it shows. Each call names the source
 * component it concerns.
 */
package com.tridium.schedule;

import java.util.List;
import java.util.Map;

import javax.baja.naming.BOrd;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDate;
import javax.baja.sys.BInterface;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The agent on a schedule that schedule editors work through: they edit a snapshot and save it back.
 */
public interface BIScheduleSnapshotHandler
  extends BInterface
{
  BAbstractSchedule getSnapshot(BComponent source, Context cx);

  BAbstractSchedule saveSnapshot(BComponent source, BAbstractSchedule sched, Context cx);

  BOrd getRefBaseOrd(BComponent source);

  List<BDate> getHighlightedDates(BComponent source, BAbstractSchedule sched, BDate start, BDate end, Context cx);

  List<BOrd> findCalendarSchedules(BComponent source, Context cx);

  List<Map<String, String>> getSummary(BComponent source, BAbstractSchedule input, BDate start, BDate end, Context cx);

  Map<String, Object> getScheduleOptions(BComponent source, Context cx);

  /**
   * Resolved once when the interface initialises and shared by every implementer.
   */
  Type TYPE = Sys.loadType(BIScheduleSnapshotHandler.class);
}
