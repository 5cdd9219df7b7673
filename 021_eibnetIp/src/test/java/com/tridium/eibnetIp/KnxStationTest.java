/*
 * Boots a station from generated text with two KNX IP devices, each aimed at its own local test
 * gateway. One test checks that the faulted network and everything under it raise faults or
 * exceptions and send no frame. The other tests invoke actions on the bench device's points and
 * wait until its gateway holds the expected bytes for the group. All tests share the station, both
 * gateways and what the gateways record; boot builds them once and stop tears them down.
 */
package com.tridium.eibnetIp;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.eibnetIp.point.BKnxProxyExt;
import com.tridium.eibnetIp.stack.BEibnetIpLinkLayer;
import com.tridium.sys.Boot;
import com.tridium.testng.TestUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.function.BooleanSupplier;

import javax.baja.control.BControlPoint;
import javax.baja.license.LicenseException;
import javax.baja.naming.SlotPath;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BAction;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.knx.KnxIpGateway;

/**
 * The KNX driver in a booted station. The licence holds no eibnetIp feature, so the network is in
 * fault and nothing under it talks to its gateway (127.0.0.3). Behind that check, the proxies'
 * frames are tested directly: the device "bench" is connected by its own connect code to a second
 * gateway stand-in (127.0.0.4), and the KNX actions of its points are run.
 */
class KnxStationTest
{
  /**
   * Shared by every test, so the values a test leaves on the bench points carry into later tests.
   */
  static KnxIpGateway gateway, benchGateway;
  static BStation station;
  static BEibnetIpNetwork net;
  static BEibnetIpDevice dev, bench;

  @BeforeAll
  static void boot() throws Exception
  {
    // Both gateways listen on the KNX/IP port on separate loopback addresses, each on its own
    // thread. They start before the station boots so that the link layer can reach them.
    gateway = new KnxIpGateway("127.0.0.3", 3671);
    benchGateway = new KnxIpGateway("127.0.0.4", 3671);
    new Thread(gateway).start();
    new Thread(benchGateway).start();
    File f = File.createTempFile("knx", ".txt");
    // Each line gives a component path, its module:type and optional property values.
    StringBuilder s = new StringBuilder("/ baja:Station stationName=knx\n/Services baja:ServiceContainer\n/Services/Platform sys:PlatformHost\n"
      + "/Drivers baja:Folder\n/Drivers/Knx eibnetIp:EibnetIpNetwork\n"
      + "/Drivers/Knx/gw eibnetIp:EibnetIpDevice ipAddress=127.0.0.3\n/Drivers/Knx/bench eibnetIp:EibnetIpDevice ipAddress=127.0.0.4\n");
    // Both devices get the same light and dimmer points at the same group addresses. Only the
    // bench device gets the points for the step, switch-control and counter tests.
    for (String d : new String[] { "gw", "bench" })
    {
      point(s, d, "light", "BooleanPoint", "KnxBooleanProxyExt", "dpt1001_switch", "1/0/1");
      point(s, d, "dimmer", "NumericWritable", "KnxNumericProxyExt", "dpt5001_scaling", "1/2/1");
    }
    point(s, "bench", "fan", "BooleanPoint", "KnxBooleanProxyExt", "dpt2001_switchControl", "1/4/1");
    point(s, "bench", "lamp", "NumericPoint", "KnxNumericProxyExt", "dpt3007_controlDimming", "1/3/1");
    point(s, "bench", "blind", "NumericPoint", "KnxNumericProxyExt", "dpt3008_controlBlinds", "1/3/2");
    point(s, "bench", "count", "NumericPoint", "KnxNumericProxyExt", "dpt5010_valueCount", "1/5/1");
    // Two counter points of the same dimension sit on separate groups, so the clamping test and
    // the counting test do not share a last written value.
    point(s, "bench", "pulses", "NumericPoint", "KnxNumericProxyExt", "dpt5010_valueCount", "1/5/2");
    Files.writeString(f.toPath(), s);
    station = Boot.boot(f);
    net = (BEibnetIpNetwork)station.get("Drivers").asComponent().get("Knx");
    dev = (BEibnetIpDevice)net.get("gw");
    bench = (BEibnetIpDevice)net.get("bench");
    // the user picks the loopback adapter, so the link layer runs
    Thread.sleep(500);
    BEibnetIpLinkLayer link = net.getLinkLayer();
    link.doRefreshAdapterList();
    BEnumRange ips = link.getLocalIpAddress().getRange();
    // Adapter tags are slot-path escaped, so each tag is unescaped before it is compared with the
    // dotted text.
    for (int o : ips.getOrdinals()) if (SlotPath.unescape(ips.getTag(o)).equals("127.0.0.1")) link.setLocalAdapter(BDynamicEnum.make(o, ips));
    await(link::isAlive);
    // behind the check: the bench device is registered under its address and runs its connect
    bench.setIpAddress("127.0.0.4");
    bench.doConnect();
    // Boot blocks until the bench is connected, so every test starts with a live connection to the
    // bench gateway.
    await(bench::isConnected);
  }

  /**
   * Appends three lines per point: the control point, its proxy extension with the data type, and
   * its primary group address.
   */
  static void point(StringBuilder s, String device, String name, String type, String ext, String dataType, String group)
  {
    String p = "/Drivers/Knx/" + device + "/points/" + name;
    s.append(p).append(" control:").append(type).append('\n')
     .append(p).append("/proxyExt eibnetIp:").append(ext).append(" dataType=").append(dataType).append('\n')
     .append(p).append("/proxyExt/groupAddresses/primaryGroupAddress eibnetIp:GroupAddress address=").append(group).append('\n');
  }

  @AfterAll
  static void stop()
  {
    // The station is stopped and the global station reference cleared before the gateways close.
    station.stop();
    Sys.setStation(null, false);
    gateway.close();
    benchGateway.close();
  }

  static void await(BooleanSupplier c) throws InterruptedException
  {
    // Fails the test if the condition has not become true within the limits given to
    // TestUtil.waitFor.
    assertTrue(TestUtil.waitFor(c, 100, 10));
  }

  /**
   * Looks up a point by name; the text-building point method above shares the name but takes
   * different arguments.
   */
  static BControlPoint point(BEibnetIpDevice d, String name) { return (BControlPoint)d.getPoints().get(name); }

  static void act(String point, String action, BValue arg)
  {
    // Actions are always invoked on bench points, because only the bench device passes its
    // connect.
    BControlPoint p = point(bench, point);
    ((BAction)p.get(action)).invoke(p, arg);
  }

  /** Waits until the bench gateway holds the hex value on the group. */
  static void bus(String group, String hex) throws InterruptedException
  {
    // get returns null until a frame has reached the group, so the null check keeps the wait going
    // instead of throwing.
    await(() -> benchGateway.get(group) != null && HexFormat.of().formatHex(benchGateway.get(group)).equals(hex));
  }

  @Test
  void licenceFaultStopsAllTraffic() throws Exception
  {
    // The network's fault cause is copied to each proxy extension. connect, disconnectAll and
    // pollNow throw LicenseException. set and triggerOnAction return without sending; the
    // one-second sleep leaves time for any stray frame to arrive before the frame count is checked
    // as zero.
    assertTrue(net.getStatus().isFault());
    assertEquals("not licensed: tridium:eibnetIp", net.getFaultCause());
    assertTrue(dev.getStatus().isFault());
    for (String name : new String[] { "light", "dimmer" })
    {
      BKnxProxyExt ext = (BKnxProxyExt)point(dev, name).getProxyExt();
      assertTrue(ext.getStatus().isFault());
      assertEquals(net.getFaultCause(), ext.getFaultCause());
      assertTrue(point(dev, name).getOutStatusValue().getStatus().isFault());
    }
    assertThrows(LicenseException.class, dev::connect);
    assertThrows(LicenseException.class, net::disconnectAll);
    assertThrows(LicenseException.class, () -> point(dev, "light").getProxyExt().invoke(BKnxProxyExt.pollNow, null));
    point(dev, "dimmer").invoke(point(dev, "dimmer").getAction("set"), BDouble.make(50));
    ((BAction)point(dev, "light").get("triggerOnAction")).invoke(point(dev, "light"), null);
    Thread.sleep(1000);
    assertEquals(0, gateway.getFramesReceived());
    assertFalse(dev.isConnected());
    assertTrue(point(dev, "dimmer").getOutStatusValue().getStatus().isFault());
  }

  @Test
  void stepActionsSendDirectionAndStepCode() throws Exception
  {
    act("lamp", "stepUpAction", null);
    // In a DPT 3 byte, bit 3 is the direction and bits 0 to 2 are the step code. 09 means increase
    // with step code 1, 01 means decrease with step code 1, and 00 means break.
    bus("1/3/1", "09");
    act("lamp", "stepDownAction", null);
    bus("1/3/1", "01");
    act("lamp", "stepBreakAction", null);
    bus("1/3/1", "00");
    act("blind", "stepUpAction", null); // up is the clear direction bit of DPT 3.008
    bus("1/3/2", "01");
  }

  @Test
  void switchControlActionsSendControlAndValue() throws Exception
  {
    act("fan", "switchControlOnAction", null);
    // In a DPT 2 value, bit 1 is control and bit 0 is the value. 03 means controlled on, 02
    // controlled off, and 00 no control.
    bus("1/4/1", "03");
    act("fan", "switchControlOffAction", null);
    bus("1/4/1", "02");
    act("fan", "switchControlAutoAction", null);
    bus("1/4/1", "00");
  }

  @Test
  void writesOutOfRangeAreHeldToTheDataType() throws Exception
  {
    ((BKnxProxyExt)point(bench, "dimmer").getProxyExt()).doWrite(new BStatusNumeric(150));
    // 150 percent is above the 0 to 100 scaling range and is sent as 0xff. A preset of 300 is
    // above the one-byte count range and is also sent as 0xff.
    bus("1/2/1", "ff");
    act("pulses", "presetCountAction", BDouble.make(300));
    bus("1/5/2", "ff");
  }

  @Test
  void toggleAndCountersStartFromTheLastValueWritten() throws Exception
  {
    act("light", "triggerOnAction", null);
    bus("1/0/1", "01");
    act("light", "toggleAction", null);
    // The toggle flips the 1 just written to 0. The increment adds 5 to the preset 10, giving 15
    // (0x0f).
    bus("1/0/1", "00");
    act("count", "presetCountAction", BDouble.make(10));
    bus("1/5/1", "0a");
    act("count", "incrementAction", BDouble.make(5));
    bus("1/5/1", "0f");
  }
}
