/*
 * Boots a station from a text file that gives each component's slot path and type: an Axis
 * network, a camera, its event extension and a boolean point whose proxy extension is the Axis
 * event extension. The tests check that detection of the point's motion window follows the
 * extension's actions to the camera, that point ids group and print as expected, and that a PTR
 * request is built byte by byte and a hand-made response parses.
 */
package com.tridium.naxisVideo;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.naxisVideo.discover.dns.DnsMessage;
import com.tridium.naxisVideo.discover.dns.DnsResourceRecord;
import com.tridium.naxisVideo.event.BAxisVideoEventPointId;
import com.tridium.naxisVideo.event.BAxisVideoEventProxyExt;
import com.tridium.sys.Boot;
import com.tridium.testng.TestUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AxisVideoTest
{
  static BStation station;
  static BAxisVideoCamera camera;
  static BAxisVideoEventProxyExt ext;

  @BeforeAll
  static void boot() throws Exception
  {
    File f = File.createTempFile("axis", ".txt");
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=axis", "/Services baja:ServiceContainer", "/Drivers baja:Folder",
      "/Drivers/Axis naxisVideo:AxisVideoNetwork", "/Drivers/Axis/Cam naxisVideo:AxisVideoCamera",
      "/Drivers/Axis/Cam/events naxisVideo:AxisVideoEventCameraExt",
      "/Drivers/Axis/Cam/events/Motion control:BooleanPoint",
      "/Drivers/Axis/Cam/events/Motion/proxyExt naxisVideo:AxisVideoEventProxyExt", ""));
    station = Boot.boot(f);
    // Walks the booted station's slots by name to reach the camera and the point's proxy extension
    // that the tests use.
    camera = (BAxisVideoCamera)((BComponent)((BComponent)station.get("Drivers")).get("Axis")).get("Cam");
    ext = (BAxisVideoEventProxyExt)((BComponent)((BComponent)camera.get("events")).get("Motion")).get("proxyExt");
  }

  @AfterAll
  static void stop()
  {
    station.stop();
    // Clears the station held by Sys after it has stopped.
    Sys.setStation(null, false);
  }

  static void await(BooleanSupplier c) throws InterruptedException
  {
    // Fails the test if the condition is still false when TestUtil.waitFor returns.
    assertTrue(TestUtil.waitFor(c, 50, 5));
  }

  @Test
  void detectionIsEnabledOnBootAndActionsReachCamera() throws Exception
  {
    // Detection is already on after boot with no action called, so the camera's comma-joined
    // window list holds just this one name.
    await(() -> camera.getDetectionEvents().equals("Niagara AX Window"));
    ext.disableDetection();
    // Polled, because the camera's list can change after the action has returned.
    await(() -> camera.getDetectionEvents().isEmpty());
    ext.enableDetection();
    await(() -> camera.getDetectionEvents().equals("Niagara AX Window"));
    // Writing null to the proxy extension must throw, with a message that starts with the class
    // name.
    BajaRuntimeException e = assertThrows(BajaRuntimeException.class, () -> ext.write(null));
    assertTrue(e.getMessage().startsWith("BAxisVideoEventProxyExt "));
  }

  @Test
  void pointIdsPrintVisiblePropertiesAndGroupByEquivalence()
  {
    BAxisVideoEventPointId a = new BAxisVideoEventPointId();
    BAxisVideoEventPointId b = new BAxisVideoEventPointId();
    assertTrue(a.groupWith(b));
    b.setMotionWindow("Door");
    // After b's motion window changes, a must no longer match b as existing, although fresh ids
    // group together.
    assertFalse(a.isExisting(b, null));
    String s = b.toString(null);
    // The printed id must hold the new window followed by a comma but must not end with a comma,
    // so commas fall only between values.
    assertTrue(s.contains("Door,"), s);
    assertFalse(s.endsWith(","));
  }

  @Test
  void ptrRequestHasOneQuestionAndResponseParsesWithSender() throws Exception
  {
    DnsMessage req = DnsMessage.make_PTR_RequestMessage("_axis-video._tcp.local");
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    req.write(new DataOutputStream(bos));
    byte[] q = bos.toByteArray();
    // Header bytes 4 and 5 hold the question count, so byte 5 is its low byte.
    assertEquals(1, q[5]);                       // qdcount
    // The name starts right after the 12-byte header, and "_axis-video" is 11 bytes long.
    assertEquals(11, q[12]);                     // first label length
    // The class is the last two bytes of the question, so 0x80 is the high byte of the class
    // field.
    assertEquals((byte)0x80, q[q.length - 2]);   // class IN with the unicast bit

    // a response: header with one question and one answer
    ByteArrayOutputStream r = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(r);
    // Header: id 0, flags 0x8400, one question, one answer, no authority or additional records.
    out.write(new byte[] { 0, 0, (byte)0x84, 0, 0, 1, 0, 1, 0, 0, 0, 0 });
    // Copies the request's question section unchanged after the new header.
    out.write(q, 12, q.length - 12);
    // Answer record: name "cam1", type 12, class 1, TTL 120, data length 2, then the data "xy".
    out.write(new byte[] { 4, 'c', 'a', 'm', '1', 0, 0, 12, 0, 1, 0, 0, 0, 120, 0, 2, 'x', 'y' });
    // getAddress and getPort must report the packet's sender, the loopback address and port 5353.
    DatagramPacket p = new DatagramPacket(r.toByteArray(), r.size(), InetAddress.getLoopbackAddress(), 5353);
    DnsMessage m = DnsMessage.readMessage(p);
    assertEquals("127.0.0.1", m.getAddress());
    assertEquals(5353, m.getPort());
    assertEquals("_axis-video._tcp.local", m.getQuestions()[0].getName());
    DnsResourceRecord a = m.getAnswers()[0];
    assertEquals("cam1", a.getName());
    assertArrayEquals(new byte[] { 'x', 'y' }, a.getData());
  }
}
