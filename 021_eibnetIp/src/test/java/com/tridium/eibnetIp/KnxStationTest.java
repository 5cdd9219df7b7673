package com.tridium.eibnetIp;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.eibnetIp.datatypes.BKnxDiscoveryDevice;
import com.tridium.eibnetIp.job.BKnxDiscoverDevicesJob;
import com.tridium.eibnetIp.stack.BEibnetIpLinkLayer;
import com.tridium.eibnetIp.stack.LinkLayerSearchRequest;
import com.tridium.eibnetIp.ui.BKnxIpDeviceManager;
import com.tridium.sys.Boot;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.baja.control.BControlPoint;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BAction;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.knx.KnxIpGateway;

/** The driver's jobs from a booted station, against the KNXnet/IP gateway stand-in on 127.0.0.3. */
class KnxStationTest
{
  static KnxIpGateway gateway;
  static BStation station;
  static BEibnetIpNetwork net;
  static BEibnetIpDevice dev;

  @BeforeAll
  static void boot() throws Exception
  {
    gateway = new KnxIpGateway("127.0.0.3", 3671);
    gateway.set("2/0/1=0c1a");
    new Thread(gateway).start();
    File f = File.createTempFile("knx", ".txt");
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=knx", "/Services baja:ServiceContainer", "/Services/Platform sys:PlatformHost", "/Drivers baja:Folder",
      "/Drivers/Knx eibnetIp:EibnetIpNetwork", "/Drivers/Knx/gw eibnetIp:EibnetIpDevice ipAddress=127.0.0.3",
      "/Drivers/Knx/gw/points/light control:BooleanPoint",
      "/Drivers/Knx/gw/points/light/proxyExt eibnetIp:KnxBooleanProxyExt dataType=dpt1001_switch",
      "/Drivers/Knx/gw/points/light/proxyExt/groupAddresses/primaryGroupAddress eibnetIp:GroupAddress address=1/0/1",
      "/Drivers/Knx/gw/points/temp control:NumericPoint",
      "/Drivers/Knx/gw/points/temp/proxyExt eibnetIp:KnxNumericProxyExt dataType=dpt9001_temperature",
      "/Drivers/Knx/gw/points/temp/proxyExt/groupAddresses/primaryGroupAddress eibnetIp:GroupAddress address=2/0/1",
      "/Drivers/Knx/gw/points/dimmer control:NumericWritable",
      "/Drivers/Knx/gw/points/dimmer/proxyExt eibnetIp:KnxNumericProxyExt dataType=dpt5001_scaling",
      "/Drivers/Knx/gw/points/dimmer/proxyExt/groupAddresses/primaryGroupAddress eibnetIp:GroupAddress address=1/2/1", ""));
    station = Boot.boot(f);
    net = (BEibnetIpNetwork)station.get("Drivers").asComponent().get("Knx");
    dev = (BEibnetIpDevice)net.get("gw");
    // the user picks the loopback adapter, then gives the gateway's address again so the device is registered
    Thread.sleep(500);
    BEibnetIpLinkLayer link = net.getLinkLayer();
    link.doRefreshAdapterList();
    BEnumRange ips = link.getLocalIpAddress().getRange();
    for (int o : ips.getOrdinals()) if (SlotPath.unescape(ips.getTag(o)).equals("127.0.0.1")) link.setLocalAdapter(BDynamicEnum.make(o, ips));
    await(link::isAlive);
    dev.setIpAddress("127.0.0.3");
    dev.connect();
    await(dev::isConnected);
  }

  @AfterAll
  static void stop()
  {
    station.stop();
    Sys.setStation(null, false);
    gateway.close();
  }

  static void await(BooleanSupplier c) throws InterruptedException
  {
    for (int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(100);
    assertTrue(c.getAsBoolean());
  }

  static BControlPoint point(String name) { return (BControlPoint)dev.getPoints().get(name); }

  @Test
  void connectTakesDescriptionOfGateway() throws Exception
  {
    await(() -> dev.getDescription().equals("KNX IP gateway stand-in"));
    assertTrue(dev.getServicesInfo().getTunneling().getSupport());
    assertFalse(dev.isDown());
  }

  @Test
  void pollReadsValueOfGroup() throws Exception
  {
    BComponent ext = point("temp").getProxyExt();
    ext.invoke(ext.getAction("pollNow"), null);
    await(() -> point("temp").getStatusValue().getValueValue().equals(BDouble.make(21.0)));
  }

  @Test
  void busWriteReachesPoint() throws Exception
  {
    gateway.write("2/0/1", "0c80");
    await(() -> Math.abs(((BDouble)point("temp").getStatusValue().getValueValue()).getDouble() - 23.04) < 0.001);
  }

  @Test
  void commandOfWritableIsWrittenToGroup() throws Exception
  {
    point("dimmer").invoke(point("dimmer").getAction("set"), BDouble.make(50));
    await(() -> gateway.get("1/2/1") != null && gateway.get("1/2/1")[0] == (byte)0x80);
  }

  @Test
  void knxActionOfPointSendsTelegram() throws Exception
  {
    ((BAction)point("light").get("triggerOnAction")).invoke(point("light"), null);
    await(() -> gateway.get("1/0/1") != null && gateway.get("1/0/1")[0] == 1);
  }

  @Test
  void searchResponseBecomesDiscoveryAndManagerAddsIt() throws Exception
  {
    BOrd ord = net.doSubmitDeviceDiscoveryJob(null);
    BKnxDiscoverDevicesJob failed = (BKnxDiscoverDevicesJob)ord.get(station);
    await(() -> failed.getJobState() == BJobState.failed); // no raw Ethernet adapter on this machine

    BKnxIpDeviceManager mgr = new BKnxIpDeviceManager();
    mgr.loadValue(net, null);
    BKnxDiscoverDevicesJob job = new BKnxDiscoverDevicesJob(net);
    station.get("Services").asComponent().add("search", job);
    mgr.getLearn().setJob(job);
    mgr.registerForComponentEvents(job, 2);
    net.getLinkLayer().registerSearchResponseListener(job);
    byte[] req = new LinkLayerSearchRequest(net.getLinkLayer().getLocalAddress(), net.getLinkLayer().getLocalPort()).toBytes();
    net.getLinkLayer().transmit(new DatagramPacket(req, req.length, InetAddress.getByName("127.0.0.3"), 3671));
    await(() -> job.getLearnedDevices().getChildren(BKnxDiscoveryDevice.class).length == 1);
    await(() -> mgr.getLearn().getRoots().length == 1);
    BKnxDiscoveryDevice d = (BKnxDiscoveryDevice)mgr.getLearn().getRoots()[0];
    assertEquals("127.0.0.3", d.getIpAddress());
    await(() -> mgr.getLearn().getExisting(d) == dev); // same MAC as the gateway device
    d.getControlEndpoint().setAddress("127.0.0.9"); // the added device must not take the gateway's tunnel
    mgr.getLearn().add(new Object[] { d }, "second", null);
    BEibnetIpDevice added = (BEibnetIpDevice)net.get("second");
    assertEquals("127.0.0.9", added.getIpAddress());
    assertEquals("KNX IP gateway stand-in", added.getDeviceInfo().getFriendlyName());
    net.remove("second");
  }

  @Test
  void disconnectAllClosesTunnels() throws Exception
  {
    net.doDisconnectAll();
    await(() -> !dev.isConnected());
    dev.connect();
    await(dev::isConnected);
  }
}
