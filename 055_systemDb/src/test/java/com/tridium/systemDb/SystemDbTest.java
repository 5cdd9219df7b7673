/*
 * Two checks. First, the station's system db service is the first pingable of its ping monitor and
 * reads ok with a lastPing time after one ping. Second, a connection's removeEntities passes a
 * target without facets through as the same object, but hands on a queryLimit target rewritten to
 * -1 that still wraps the same object.
 */
package com.tridium.systemDb;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.jetty.TestStation;

import java.util.stream.Stream;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.tag.Entity;

import org.junit.jupiter.api.Test;

/** The system db ping monitor as the station joins it, and the query limit rule of a connection. */
class SystemDbTest
{
  /**
   * Set only when this class booted the test station, so the AfterAll stops only a station it
   * started.
   */
  static boolean booted;

  /** A station this class booted is stopped, so that its network's sockets are free for the next test. */
  @org.junit.jupiter.api.AfterAll
  static void stopStation() { if (booted) { Sys.getStation().stop(); Sys.setStation(null, false); } }

  @Test
  void pingMonitorPingsTheStationService() throws Exception
  {
    // Reuses a running station that already has the service; otherwise it boots the test station.
    if (Sys.getStation() == null || Sys.getStation().get("Services") == null
        || ((javax.baja.sys.BComponent)Sys.getStation().get("Services")).get("SystemDbService") == null)
    { TestStation.get(); booted = true; }
    BSystemDbService service = (BSystemDbService)BOrd.make("slot:/Services/SystemDbService").get(Sys.getStation());
    BSystemDbPingMonitor monitor = (BSystemDbPingMonitor)service.get("pingMonitor");
    assertSame(service, monitor.getPingables()[0]);
    monitor.ping();
    assertFalse(service.getLastPing().isNull());
    assertEquals("ok", service.getString(BSystemDbService.status));
  }

  @Test
  void removeEntitiesLiftsAQueryLimit() throws Exception
  {
    OrdTarget[] seen = new OrdTarget[1];
    SystemDbConnection c = new SystemDbConnection()
    {
      protected void doAddEntity(Entity e) {}
      protected void doAddEntities(Stream<Entity> e) {}
      protected void doRemoveEntity(Entity e) {}
      protected int doRemoveAllEntities() { return 0; }
      // Every operation is a no-op except this one, which records the scope it was handed.
      protected int doRemoveEntities(OrdTarget scope, OrdQuery q) { seen[0] = scope; return 1; }
      protected int doRemoveStationEntities(String... names) { return 0; }
      public void close() {}
    };
    OrdTarget plain = new OrdTarget(null, BString.make("x"));
    c.removeEntities(plain, null);
    assertSame(plain, seen[0]);
    OrdTarget limited = OrdTarget.makeWithFacets(plain, BFacets.make("queryLimit", 100));
    c.removeEntities(limited, null);
    // The target carried queryLimit 100, yet the scope that reached doRemoveEntities has -1, and
    // it keeps the original object.
    assertEquals(-1, seen[0].getFacets().geti("queryLimit", 0));
    assertSame(plain.get(), seen[0].get());
  }
}
