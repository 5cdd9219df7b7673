/*
 * Boots a small station of its own from a text file in a temporary home. The station has an EdgeIo
 * network whose local device holds an ndriver points extension with one numeric proxy point. The
 * ndriver managers are then driven three ways: through the shell, through the agent registry, and
 * by direct construction. The station is stopped after all tests.
 */
package com.tridium.ndriver.ui;

import static org.junit.jupiter.api.Assertions.*;
import static com.tridium.jetty.TestStation.shell;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.baja.naming.BOrd;
import javax.baja.nre.util.Array;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.workbench.mgr.MgrColumn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.tridium.edgeIo.BEdgeIoNetwork;
import com.tridium.ndriver.BNNetwork;
import com.tridium.ndriver.ui.device.BNDeviceManager;
import com.tridium.sys.Boot;

/** The ndriver device and point managers as the station registers them on an ndriver network and its points. */
class NManagersStationTest
{
  static BStation station;

  @BeforeAll
  static void boot() throws Exception
  {
    Path home = Files.createTempDirectory("ndriverUi");
    // Set before Boot.boot so the station is booted with the temporary directory as its home.
    System.setProperty("niagara.home", home.toString());
    Path file = home.resolve("station.txt");
    // Each line gives a slot path, a type spec and optional property settings. The network is
    // booted disabled.
    Files.writeString(file, "/ baja:Station stationName=nui\n/Services baja:ServiceContainer\n/Drivers baja:Folder\n"
      + "/Drivers/Edge edgeIo:EdgeIoNetwork enabled=false\n/Drivers/Edge/local/points ndriver:NPointDeviceExt\n"
      + "/Drivers/Edge/local/points/Temp control:NumericPoint\n/Drivers/Edge/local/points/Temp/proxyExt driver:ProxyExt\n");
    station = Boot.boot(file.toFile());
  }

  @AfterAll
  static void stop() { station.stop(); }

  @Test
  void pointManagerIsTheViewOfThePointsAndListsTheirColumns()
  {
    String out = shell("view /Drivers/Edge/local/points");
    assertTrue(out.startsWith("agent: ndriver:NPointManager"), out);
    // The row shows the point's path, name, type, empty facets and its out value with status.
    assertTrue(out.contains("row: path=/Drivers/Edge/local/points/Temp name=Temp type=NumericPoint facets= Out=0.0 {ok}"), out);
    // Discover asks the points extension for its discovery job; this one has none.
    assertTrue(shell("command Discover").contains("error: ndriver:NPointDeviceExt has no discovery"));
  }

  @Test
  void agentCommandOpensItsAgentOnThePointsInTheShell()
  {
    // The view is opened again so that the points' manager is the shell's current view, without
    // relying on an earlier test.
    shell("view /Drivers/Edge/local/points");
    String out = shell("command CategorySheet");
    assertTrue(out.startsWith("agent: workbench:CategorySheet") && out.contains("button: Go To Service"), out);
  }

  @Test
  void deviceManagerIsOnNDriverNetworksButTheEdgeIoNetworkTakesItOff() throws Exception
  {
    assertTrue(Sys.getRegistry().getAgents(BNNetwork.TYPE.getTypeInfo()).contains("ndriver:NDeviceManager"));
    // The agent is registered for the ndriver network type, yet the shell lists none for this
    // EdgeIo network.
    assertFalse(shell("agents /Drivers/Edge").contains("ndriver:NDeviceManager"));

    BEdgeIoNetwork net = (BEdgeIoNetwork)BOrd.make("slot:/Drivers/Edge").get(station);
    BNDeviceManager mgr = new BNDeviceManager();
    mgr.loadValue(net, null);
    // The columns this manager's model builds for the EdgeIo network.
    assertEquals(Arrays.asList("path", "name", "type", "exts"), names(mgr.getModel().getColumns()));
    assertSame(net, NMgrUtil.findDiscoveryHost(mgr));
    // Each agent on the manager (the category sheet of any component) becomes a command after the controller's.
    assertTrue(mgr.getController().getCommands()[0] instanceof NMgrControllerUtil.NDeviceMgrAgentCommand);
  }

  @Test
  void driverColumnsAreThePropertiesTheDriverDeclaresNotTheHosts() throws Exception
  {
    Array cols = new Array(MgrColumn.class);
    NMgrColumnUtil.getColumnsFor(new BEdgeIoNetwork(), cols);
    // All four columns come from fields declared by the driver's own classes. None comes from a
    // javax.baja class.
    assertEquals(Arrays.asList("enableCommLossDefaults", "commLossTimeout", "debugLevel", "local"), names((MgrColumn[])cols.trim()));
  }

  static java.util.List<String> names(MgrColumn[] cols)
  {
    // Reduces columns to their names so the lists can be compared in order.
    return Arrays.stream(cols).map(MgrColumn::getName).collect(java.util.stream.Collectors.toList());
  }
}
