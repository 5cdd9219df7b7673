/*
 * Boots one station for every test from a text description written into a temporary home. The
 * station holds an EdgeIo network with a NumericWritable under its local device. The tests then
 * check what the network sends by reading the text that bridge.getWritten() returns. The station,
 * network and bridge are static and shared by all tests, so a test that changes the network must
 * restore it for the others. Each check polls through waitFor, so it passes as soon as the
 * expected text or status shows up.
 */
package com.tridium.edgeIo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.sys.BStation;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.tridium.edgeIo.datatypes.BEdgeIoDriverParams;
import com.tridium.platEdgeIo.standin.BEdgeIoPlatformServiceStandIn;
import com.tridium.sys.Boot;

/** The EdgeIo network as the station joins it, over the I/O bridge stand-in among the platform services. */
class EdgeIoStationTest
{
  static Path home;
  static BStation station;
  static BEdgeIoNetwork net;
  static BEdgeIoPlatformServiceStandIn bridge;

  @BeforeAll
  static void boot() throws Exception
  {
    // The properties below are set before Boot.boot runs; the fresh temporary home is also where
    // station.save() writes the export file that the last test reads.
    home = Files.createTempDirectory("edgeIo");
    System.setProperty("niagara.home", home.toString());
    System.setProperty("station.protectedHome", home.toString());
    System.setProperty("niagara.edgeIo.standIn", "true");
    Path file = home.resolve("station.txt");
    Files.writeString(file, "/ baja:Station stationName=edge\n/Services baja:ServiceContainer\n/Services/Platform sys:PlatformHost\n"
      + "/Drivers baja:Folder\n/Drivers/EdgeIo edgeIo:EdgeIoNetwork\n/Drivers/EdgeIo/local/ao1 control:NumericWritable\n");
    station = Boot.boot(file.toFile());
    net = (BEdgeIoNetwork)BOrd.make("slot:/Drivers/EdgeIo").get(station);
    bridge = (BEdgeIoPlatformServiceStandIn)BOrd.make("slot:/Services/PlatformServices/EdgeIoPlatformServiceStandIn").get(station);
  }

  @AfterAll
  static void stop()
  {
    station.stop();
    System.clearProperty("niagara.edgeIo.standIn");
    System.clearProperty("station.protectedHome");
  }

  static void waitFor(BooleanSupplier c, String what) throws InterruptedException
  {
    // Up to 100 tries 50 ms apart, about 5 s in all; the final assert runs the check once more and
    // fails with the given text.
    for (int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(c.getAsBoolean(), what);
  }

  @Test
  void driverParamsGoToTheBridgeAndItsAnswerShowsTheDeviceAlive() throws Exception
  {
    waitFor(() -> bridge.getWritten().contains("01 04 01 00 08 00"), "parameters sent at start: " + bridge.getWritten());
    // The local device only turns ok after a frame comes back, because EdgeIoListener calls
    // pingOk() on the local device for each frame it receives.
    waitFor(() -> net.getLocal().getStatus() == BStatus.ok, "the bridge's echo is received");

    // Changes commLossTimeout through the station command interface rather than the setter; the
    // test expects the network to send its parameters again.
    Boot.command("set /Drivers/EdgeIo commLossTimeout 300", System.out);
    waitFor(() -> bridge.getWritten().contains("01 04 01 01 2c 00"), "changed timeout sent: " + bridge.getWritten());

    BEdgeIoDriverParams p = new BEdgeIoDriverParams();
    p.setEnableCommLossDefaults(false);
    p.setCommLossTimeout(60);
    // setDriverParam copies the fields of p onto the network, which the two asserts check before
    // the sent bytes are awaited.
    net.setDriverParam(p);
    assertFalse(net.getEnableCommLossDefaults());
    assertEquals(60, net.getCommLossTimeout());
    waitFor(() -> bridge.getWritten().contains("01 04 00 00 3c 00"), "action's parameters sent: " + bridge.getWritten());
  }

  @Test
  void heartbeatReachesTheBridgeOnlyWhileEnabled() throws Exception
  {
    net.heartbeat();
    waitFor(() -> bridge.getWritten().contains("00 00"), "heartbeat sent");
    net.setEnabled(false);
    // The snapshot is taken after disabling, so no change over 200 ms shows that heartbeat() wrote
    // nothing.
    String before = bridge.getWritten();
    net.heartbeat();
    Thread.sleep(200);
    assertEquals(before, bridge.getWritten());
    // Re-enables the shared network so the other tests see it enabled.
    net.setEnabled(true);
  }

  @Test
  void stationSaveExportsTheIoDefaults() throws Exception
  {
    station.save();
    // ao1 is the only point under local in station.txt, so the export begins with its entry.
    assertTrue(Files.readString(home.resolve("export/ioDefaults")).startsWith("ao1="));
  }
}
