/*
 * Finds the XProtect network under the station's Drivers folder and checks that the network's
 * default agent is a server manager whose model shows one server row. A station is booted only
 * when the ord cannot be resolved against a current one. The booted flag records that case, so the
 * after-all hook stops only a station this class started.
 */
package com.tridium.xprotect.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.jetty.TestStation;
import com.tridium.xprotect.BMilestoneXProtectNetwork;
import com.tridium.xprotect.server.management.BXProtectManagementServer;

import java.util.Arrays;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;

import org.junit.jupiter.api.Test;

/** The server manager as the station opens it on the xprotect network. */
class XProtectServerManagerTest
{
  /**
   * Set only in the test's catch path, when this class boots the station itself; stopStation reads
   * it.
   */
  static boolean booted;

  /** A station this class booted is stopped, so that its network's sockets are free for the next test. */
  @org.junit.jupiter.api.AfterAll
  static void stopStation() { if (booted) { Sys.getStation().stop(); Sys.setStation(null, false); } }

  @Test
  void managerListsTheServersWithTheirConnection() throws Exception
  {
    BComponent network;
    // Resolving first lets the test reuse a station another test already started. A
    // RuntimeException here is taken as the cue to boot one and resolve again.
    try { network = (BComponent)BOrd.make("slot:/Drivers/XProtect").get(Sys.getStation()); }
    catch (RuntimeException e) { TestStation.get(); booted = true; network = (BComponent)BOrd.make("slot:/Drivers/XProtect").get(Sys.getStation()); }
    assertTrue(network instanceof BMilestoneXProtectNetwork);
    // The network must also be the first registered service of its type.
    assertSame(network, Sys.getServices(BMilestoneXProtectNetwork.TYPE)[0]);

    // loadValue must run before getModel, so that the model holds the network's rows.
    BXProtectServerManager mgr = (BXProtectServerManager)network.getAgents(null).getDefault().getInstance();
    mgr.loadValue(network, null);
    MgrModel model = mgr.getModel();
    BComponent[] rows = model.getRows();
    assertEquals(1, rows.length);
    MgrColumn[] cols = model.getColumns();
    // Each column's display text for the single row, indexed by column position. The assertions
    // below check indexes 1, 6 and 8, so reordering the columns breaks them.
    String[] cells = Arrays.stream(cols).map(c -> c.toDisplayString(rows[0])).toArray(String[]::new);
    assertEquals("server1", cells[1]);
    assertEquals("vms.local", cells[6]);
    assertEquals("disconnected", cells[8]);
    assertEquals(2, ((BXProtectServerManager.Model)model).getSubscribeDepth());
    assertTrue(((BXProtectServerManager.Model)model).getNewTypes()[0].newInstance() instanceof BXProtectManagementServer);
  }
}
