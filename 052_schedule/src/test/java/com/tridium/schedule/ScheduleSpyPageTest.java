/*
 * Logs into the shared test station's spy pages over HTTP, follows the schedule manager's
 * activation link, then changes a live schedule and polls the page of closed work until its
 * execution appears.
 */
package com.tridium.schedule;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.jetty.TestStation;

import javax.baja.spy.SpyWriter;
import javax.baja.sys.BComponent;
import javax.baja.naming.BOrd;

import org.junit.jupiter.api.Test;

/** The schedule manager's spy page of the project's running station shows the schedules' work on its queue. */
class ScheduleSpyPageTest
{
  @Test
  void runningStationsSchedulesPassThroughTheSpiedQueue() throws Exception
  {
    TestStation.get();
    TestStation.Client c = new TestStation.Client();
    c.login("/spy", "admin", "admin-demo");
    // the page's activation link, followed as a browser does
    java.util.regex.Matcher link = java.util.regex.Pattern.compile("href='([^']*)'").matcher(c.get("/spy/sysManagers/scheduleManager").body());
    assertTrue(link.find());
    // The link must carry the CSRF token that addCsrfToken puts on the activation name.
    assertEquals("/spy/sysManagers/scheduleManager/" + SpyWriter.addCsrfToken("fine"), link.group(1));
    assertTrue(c.get(link.group(1)).body().contains("Schedule Manager is now active"));
    try
    {
      BComponent occupancy = (BComponent)BOrd.make("station:|slot:/Schedules/Occupancy").get();
      occupancy.set("week", javax.baja.sys.BString.make("sat,sun 09:00-12:00 true"));
      // Execution happens later on the queue, so the page is polled rather than read once.
      assertTrue(TestStation.await(() -> c.get("/spy/sysManagers/scheduleManager/closed").body().contains("execute slot:/Schedules/Occupancy")));
    }
    finally
    {
      // In finally, so the logger level is reset even when a check fails.
      java.util.logging.Logger.getLogger("schedule.scheduleManager").setLevel(null);
    }
  }
}
