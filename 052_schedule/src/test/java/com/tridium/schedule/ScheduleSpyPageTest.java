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
    assertEquals(200, c.get("/spy/sysManagers/scheduleManager/" + SpyWriter.addCsrfToken("fine")).statusCode());
    try
    {
      BComponent occupancy = (BComponent)BOrd.make("station:|slot:/Schedules/Occupancy").get();
      occupancy.set("week", javax.baja.sys.BString.make("sat,sun 09:00-12:00 true"));
      assertTrue(TestStation.await(() -> c.get("/spy/sysManagers/scheduleManager/closed").body().contains("execute slot:/Schedules/Occupancy")));
    }
    finally
    {
      java.util.logging.Logger.getLogger("schedule.scheduleManager").setLevel(null);
    }
  }
}
