/*
 * Boots a throwaway station from a text description of its components, then drives the shared
 * snapshot handler against its weekly and calendar schedules and checks the execution queue and
 * its spy page directly. The station and occ fields are shared by every test, so tests that change
 * occ put it back before returning. boot must run before any test; stop halts the station and
 * clears the global one.
 */
package com.tridium.schedule;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sys.Boot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.baja.naming.BOrd;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BWeeklySchedule;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDate;
import javax.baja.sys.BMonth;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The snapshot agent on the schedules of a booted station, and the worker queue. */
class ScheduleHandlerTest
{
  static BStation station;
  static BWeeklySchedule occ;
  static final BScheduleSnapshotHandler H = BScheduleSnapshotHandler.INSTANCE;

  @BeforeAll
  static void boot() throws Exception
  {
    File f = File.createTempFile("sched", ".txt");
    f.deleteOnExit();
    // Each line gives a slot path, a type and property values. The viewer role gives category 1
    // only r, and the Schedules folder is in category 1, so ann can read the schedules but not
    // write them.
    Files.writeString(f.toPath(), String.join("\n", "/ baja:Station stationName=sched", "/Services baja:ServiceContainer",
      "/Services/RoleService baja:RoleService", "/Services/RoleService/viewer baja:Role permissions=1=r",
      "/Services/UserService baja:UserService", "/Services/UserService/ann baja:User roles=viewer",
      "/Schedules baja:Folder", "/Schedules/categories baja:CategoryMask 1",
      "/Schedules/Occ schedule:WeeklySchedule \"week=mon,tue,wed,thu,fri 08:00-17:00 true\"",
      "/Schedules/Hol schedule:CalendarSchedule dates=2026-03-03"));
    station = Boot.boot(f);
    occ = (BWeeklySchedule)BOrd.make("station:|slot:/Schedules/Occ").get(station);
  }

  @AfterAll
  static void stop() { station.stop(); Sys.setStation(null, false); }

  static BDate day(int d) { return BDate.make(2026, BMonth.march, d); }

  @Test
  void theHandlerIsTheAgentOfSchedules()
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // The autoflushing stream leaves the command's whole output in the buffer for the check below.
    Boot.command("agents /Schedules/Occ", new PrintStream(b, true));
    assertTrue(b.toString().contains("schedule:ScheduleSnapshotHandler"), b.toString());
  }

  @Test
  void snapshotIsEditedApartAndSavedBack()
  {
    BWeeklySchedule snap = (BWeeklySchedule)H.getSnapshot(occ, null);
    snap.set(BWeeklySchedule.week, BString.make("sun,mon,tue,wed,thu,fri,sat 00:00-24:00 true"));
    // The snapshot is a separate copy: changing it leaves occ's week as booted.
    assertNotEquals(occ.get(BWeeklySchedule.week), snap.get(BWeeklySchedule.week));
    H.saveSnapshot(occ, snap, null);
    assertEquals(snap.get(BWeeklySchedule.week), occ.get(BWeeklySchedule.week));
    assertFalse(occ.getLastModified().isNull());
    // The saved week covers every hour of every day, so out is true whatever time the test runs.
    assertTrue(((BStatusBoolean)occ.get("out")).getValue(), "executed after the save");
    BWeeklySchedule bad = (BWeeklySchedule)H.getSnapshot(occ, null);
    bad.set(BWeeklySchedule.week, BString.make("mon 08:00"));
    // A week with no end time and no value is refused, and occ keeps the all-week schedule.
    assertThrows(IllegalArgumentException.class, () -> H.saveSnapshot(occ, bad, null));
    H.saveSnapshot(occ, (BAbstractSchedule)occ.newCopy(), null);
    // Puts back the boot-time week so later tests see weekday hours again.
    occ.set(BWeeklySchedule.week, BString.make("mon,tue,wed,thu,fri 08:00-17:00 true"));
  }

  @Test
  void highlightedDatesAndCalendars()
  {
    BAbstractSchedule hol = (BAbstractSchedule)BOrd.make("station:|slot:/Schedules/Hol").get(station);
    // from 1 Mar up to, not including, 5 Mar: only 3 Mar is in effect
    assertEquals(List.of(day(3)), H.getHighlightedDates(hol, hol, day(1), day(5), null));
    // A start equal to the end is an empty range, not an error.
    assertEquals(List.of(), H.getHighlightedDates(hol, hol, day(3), day(3), null));
    assertThrows(IllegalArgumentException.class, () -> H.getHighlightedDates(hol, hol, day(5), day(1), null));
    // Hol is the station's only calendar schedule; its ord comes back without the station prefix.
    assertEquals(List.of(BOrd.make("slot:/Schedules/Hol")), H.findCalendarSchedules(occ, null));
  }

  @Test
  void summaryCollapsesRepeatedOutputs()
  {
    // Sun 1 Mar to Tue 3 Mar 2026: default, Mon on, default, Tue on
    List<Map<String, String>> s = H.getSummary(occ, occ, day(1), day(4), null);
    // The fifth entry is the default again, from 17:00 Tuesday until the range ends at the start
    // of 4 March.
    assertEquals(5, s.size(), s.toString());
    assertEquals("default output", s.get(0).get("source"));
    assertEquals("mon,tue,wed,thu,fri 08:00-17:00", s.get(1).get("source"));
    assertTrue(s.get(1).get("output").startsWith("true"));
  }

  @Test
  void optionsAreReadonlyWithoutOperatorWriteOrWithAnExt()
  {
    assertEquals(false, H.getScheduleOptions(occ, null).get("readonly"));
    assertEquals("schedule:WeeklySchedule", H.getScheduleOptions(occ, null).get("typeSpec"));
    BUser ann = (BUser)BOrd.make("station:|slot:/Services/UserService/ann").get(station);
    assertEquals(true, H.getScheduleOptions(occ, new BasicContext(ann, null)).get("readonly"));
    // A plain component added as ext makes the options readonly even with a null context; it is
    // removed so later tests see occ unchanged.
    occ.add("ext", new BComponent());
    assertEquals(true, H.getScheduleOptions(occ, null).get("readonly"));
    occ.remove("ext");
  }

  @Test
  void queueRunsWorkAndRefusesWhenFull() throws Exception
  {
    ExecutionQueue q = new ExecutionQueue("test", 1, 1, 1);
    q.start();
    CountDownLatch hold = new CountDownLatch(1), done = new CountDownLatch(2);
    q.enqueue(() -> { try { hold.await(); } catch (InterruptedException e) {} done.countDown(); });
    // Gives the worker time to take the blocking task, so the next one waits in the queue.
    Thread.sleep(200);
    q.enqueue(done::countDown);
    // With these arguments, one running task and one waiting task fill the queue, so a third is
    // refused.
    assertThrows(ExecutionQueue.QueueFull.class, () -> q.enqueue(() -> {}));
    hold.countDown();
    assertTrue(done.await(5, TimeUnit.SECONDS));
    q.stop();
  }

  @Test
  void queueRunsOnAfterATaskThrows() throws Exception
  {
    ExecutionQueue q = new ExecutionQueue("throwing", 1, 1, 0);
    q.start();
    CountDownLatch done = new CountDownLatch(1);
    q.enqueue(() -> { throw new IllegalStateException("task failed"); });
    // Runs only if the worker survived the exception thrown by the task before it.
    q.enqueue(done::countDown);
    assertTrue(done.await(5, TimeUnit.SECONDS));
    q.stop();
  }

  @Test
  void spyPageShowsTheQueueOnceActivated() throws Exception
  {
    ExecutionQueue q = new ExecutionQueue("spied", 1, 1, 5);
    javax.baja.spy.SpyDir page = (javax.baja.spy.SpyDir)com.tridium.sys.Nre.spySysManagers.find("scheduleManager");
    java.io.StringWriter before = new java.io.StringWriter();
    page.write(new javax.baja.spy.SpyWriter(before));
    assertTrue(before.toString().contains("Schedule Manager Not Active"));
    // Without the CSRF token the activation name finds nothing; with it, the find on the next line
    // activates the manager, and its result is not needed.
    assertNull(page.find("fine"), "the activation link needs its token");
    page.find(javax.baja.spy.SpyWriter.addCsrfToken("fine"));
    q.start();
    CountDownLatch hold = new CountDownLatch(1);
    Runnable busy = () -> { try { hold.await(); } catch (InterruptedException e) {} };
    Runnable waiting = () -> {};
    q.enqueue(busy);
    Thread.sleep(200);
    // busy holds the worker, so waiting stays queued and the page can list its id.
    q.enqueue(waiting);
    java.io.StringWriter after = new java.io.StringWriter();
    page.write(new javax.baja.spy.SpyWriter(after));
    assertTrue(after.toString().contains(ScheduleSpyManager.getId(waiting)), after.toString());
    assertTrue(after.toString().contains("Current Queue Size"));
    hold.countDown();
    q.stop();
    // Clearing the level makes this logger inherit its parent's again, so whatever level the
    // activation set does not outlive this test.
    java.util.logging.Logger.getLogger("schedule.scheduleManager").setLevel(null);
  }
}
