/*
 * Handles snapshots of a schedule component: getSnapshot hands out a separate copy, and
 * saveSnapshot validates an edited schedule and writes it back onto the source. The other methods
 * answer queries about the source. getHighlightedDates and getSummary turn their BDate bounds into
 * local midnights through toAbsTime, then step through the range a day or an event at a time.
 * findCalendarSchedules runs a fixed BQL query over the local station. getScheduleOptions reports
 * the version, the type and a readonly flag.
 */
package com.tridium.schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BLocalHost;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BControlSchedule;
import javax.baja.schedule.BWeeklySchedule;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDate;
import javax.baja.sys.BFacets;
import javax.baja.sys.BSingleton;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

@NiagaraType(
  agent = @AgentOn(types = { "schedule:AbstractSchedule" })
)
@NiagaraSingleton
public final class BScheduleSnapshotHandler
  extends BSingleton
  implements BIScheduleSnapshotHandler
{
  private BScheduleSnapshotHandler() {}

////////////////////////////////////////////////////////////////
// Singleton
////////////////////////////////////////////////////////////////

  public static final BScheduleSnapshotHandler INSTANCE = new BScheduleSnapshotHandler();
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BScheduleSnapshotHandler.class);

////////////////////////////////////////////////////////////////
// BIScheduleSnapshotHandler
////////////////////////////////////////////////////////////////

  @Override
  public BAbstractSchedule getSnapshot(BComponent source, Context cx)
  {
    // The caller gets a new copy rather than the source itself, so edits to it stay off the source
    // until saveSnapshot copies them back; the cast assumes the source is a schedule.
    return (BAbstractSchedule) source.newCopy(true);
  }

  @Override
  public BAbstractSchedule saveSnapshot(BComponent source, BAbstractSchedule sched, Context cx)
  {
    // Validation runs before any copying, so if it throws, the source is left as it was.
    ScheduleUtil.validateSchedule(sched, cx);

    BAbstractSchedule target = (BAbstractSchedule) source;
    // The edited content is copied onto the source through the audit-aware helper; target is the
    // source object, cast to a schedule.
    ScheduleUtil.stationSideAuditableCopyFrom(target, sched, cx);

    // Only control schedules get a new last-modified time and are executed again after the copy.
    if (source instanceof BControlSchedule)
    {
      ((BControlSchedule) source).setLastModified(BAbsTime.now());
      ((BControlSchedule) source).execute();
    }
    return target;
  }

  @Override
  public BOrd getRefBaseOrd(BComponent source)
  {
    return source.getNavOrd();
  }

  @Override
  public List<BDate> getHighlightedDates(BComponent source, BAbstractSchedule sched, BDate start, BDate end, Context cx)
  {
    if (start == null)
      throw new IllegalArgumentException("start required");
    if (end == null)
      throw new IllegalArgumentException("end required");
    if (start.isAfter(end))
      throw new IllegalArgumentException("start cannot be after end");

    List<BDate> dates = new ArrayList<>();
    // Days are checked from start's midnight, with day always one midnight ahead; the loop stops
    // on reaching end's midnight, so end itself is excluded: start Jan 1 and end Jan 3 check only
    // Jan 1 and Jan 2, and start equal to end gives an empty list.
    BAbsTime timestamp = toAbsTime(start);
    BAbsTime day = timestamp.nextDay();
    BAbsTime last = toAbsTime(end);
    while (last.isAfter(timestamp))
    {
      // A day is listed if the schedule is effective at its midnight or if next finds an entry
      // between that midnight and the next.
      if (sched.isEffective(timestamp) || sched.next(true, timestamp, day) != null)
      {
        dates.add(timestamp.getDate());
      }
      timestamp = day;
      day = day.nextDay();
    }
    return dates;
  }

  @Override
  public List<BOrd> findCalendarSchedules(BComponent source, Context cx)
  {
    final BITable table = (BITable) SCHEDULE_FINDER_ORD.get(BLocalHost.INSTANCE, cx);
    // The query selects only slotPathOrd, so column 0 holds each calendar's ord.
    Column slotPathOrdCol = table.getColumns().get(0);
    List<BOrd> calendars = new ArrayList<>();
    try (TableCursor cursor = table.cursor()) {
      while (cursor.next())
      {
        calendars.add((BOrd) cursor.cell(slotPathOrdCol));
      }
    }
    return calendars;
  }

  @Override
  public List<Map<String, String>> getSummary(BComponent source, BAbstractSchedule input, BDate start, BDate end,
                                              Context cx)
  {
    List<Map<String, String>> summary = new ArrayList<>();

    // The cast assumes a weekly schedule; any other type throws ClassCastException.
    BWeeklySchedule s = (BWeeklySchedule)input;
    BFacets f = s.getFacets();
    BAbsTime timestamp = toAbsTime(start);
    BAbsTime last = toAbsTime(end);
    String lastOutputText = "";
    String lastSourceText = "";
    // The first step is start's midnight; each later step asks the schedule for its next event
    // after the previous timestamp, and the loop ends when that returns null or reaches end's
    // midnight.
    for (BAbsTime nextTimestamp = timestamp; (timestamp != null) && timestamp.isBefore(last); timestamp = input.nextEvent(nextTimestamp))
    {
      String outputText = s.getOutput(timestamp).toString(f);
      String sourceText = s.getSummary(s.getOutputSource(timestamp));

      // A row is added only when the output or source text differs from the last recorded row, so
      // runs of equal state collapse into one row; the first step is dropped only if both texts
      // are empty.
      if ((!outputText.equals(lastOutputText)) || (!sourceText.equals(lastSourceText)))
      {
        final Map<String, String> info = new HashMap<>(3);
        info.put("timestamp", timestamp.toString(cx));
        info.put("output", outputText);
        info.put("source", sourceText);
        summary.add(info);

        lastOutputText = outputText;
        lastSourceText = sourceText;
      }

      nextTimestamp = timestamp;
    }

    return summary;
  }

  @Override
  public Map<String, Object> getScheduleOptions(BComponent source, Context cx)
  {
    final Map<String, Object> options = new HashMap<>(3);
    options.put("version", Sys.getBajaVersion().toString());
    options.put("typeSpec", source.getType().toString());

    final BComplex parent = source.getParent();
    final Property prop = source.getPropertyInParent();
    // The schedule is readonly if its slot is readonly in the parent, the user lacks operator
    // write, or the source has an "ext" slot.
    final boolean readonly = (parent != null && Flags.isReadonly(parent, prop)) ||
        !source.getPermissions(cx).hasOperatorWrite() ||
        source.get("ext") != null;
    options.put("readonly",  readonly);
    return options;
  }

////////////////////////////////////////////////////////////////
// Private API
////////////////////////////////////////////////////////////////
  private static final BOrd SCHEDULE_FINDER_ORD = BOrd.make(
    "station:|slot:/|bql:select slotPathOrd from schedule:CalendarSchedule");

  private static BAbsTime toAbsTime(BDate date)
  {
    return BAbsTime.make(date, BTime.MIDNIGHT, BTimeZone.getLocal());
  }
}
