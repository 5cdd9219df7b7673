/*
 * Boots one station from a text list of components for the whole class, then checks the video
 * driver against it. The tests cover the camera lists of the playback chooser and of a display
 * multistream, the fox video source's channel and stream numbering, how HTTP response headers
 * become facets, how a multipart part header is parsed, and the session watchdog. All tests share
 * the booted station and the "/Drivers/Sys/cameras" folder. The chooser test sets a flag on Yard,
 * so the multistream expectation must hold whether or not that flag is set.
 */
package com.tridium.videoDriver;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.fox.sys.BFoxChannelRegistry;
import com.tridium.sys.Boot;
import com.tridium.videoDriver.camera.BVideoPlaybackChooser;
import com.tridium.videoDriver.display.BVideoDisplayMultistream;
import com.tridium.videoDriver.videoStream.BPlaybackParams;
import com.tridium.videoDriver.videoStream.HttpResponseHeaderUtil;
import com.tridium.videoDriver.videoStream.IVideoDestination;
import com.tridium.videoDriver.videoStream.decoder.HttpMultipartMimeHelper;
import com.tridium.videoDriver.videoStream.fox.BFoxVideoChannel;
import com.tridium.videoDriver.videoStream.fox.BFoxVideoSource;
import com.tridium.videoDriver.videoStream.fox.FoxVideoStream;
import com.tridium.videoDriver.videoStream.fox.StationSideVideoSession;
import com.tridium.videoDriver.videoStream.fox.VideoSessionsWatchdog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

import javax.baja.naming.BHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.net.UrlConnection;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VideoDriverTest
{
  static BStation station;

  @BeforeAll
  static void boot() throws Exception
  {
    // Each line gives a slot path and a type, sometimes followed by property settings.
    // "/Services/Hidden" puts a camera under Services, and "/Other" adds a second device system
    // with its own camera, Gate, so the lists can be checked across systems.
    File f = File.createTempFile("video", ".txt");
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=st", "/Services baja:ServiceContainer",
      "/Services/Hidden videoDriver:VideoCamera",
      "/Drivers baja:Folder",
      "/Drivers/Sys videoDriver:VideoDeviceSystem",
      "/Drivers/Sys/cameras/Lobby videoDriver:VideoCamera",
      "/Drivers/Sys/cameras/Dock videoDriver:VideoCamera",
      "/Drivers/Sys/cameras/Yard videoDriver:VideoCamera",
      "/Drivers/Sys/displays videoDriver:VideoDisplayDeviceExt",
      "/Drivers/Sys/Monitor videoDriver:VideoDisplayDevice displayDeviceExt=slot:/Drivers/Sys/displays",
      "/Drivers/Sys/Monitor/multi videoDriver:VideoDisplayMultistream",
      "/Other videoDriver:VideoDeviceSystem",
      "/Other/cameras/Gate videoDriver:VideoCamera",
      "/Chooser videoDriver:VideoPlaybackChooser excludeCameras=slot:/Drivers/Sys/cameras/Dock",
      "/FoxSource videoDriver:FoxVideoSource", ""));
    // The station is kept in a static field so that stop() can shut down the same instance after
    // every test has run.
    station = Boot.boot(f);
  }

  @AfterAll
  static void stop()
  {
    station.stop();
    Sys.setStation(null, false);
  }

  /**
   * Resolves a slot path in the booted station; for example, at("/Chooser") resolves
   * "station:|slot:/Chooser". The cast throws ClassCastException if the target is not a component.
   */
  static BComponent at(String path) { return (BComponent)BOrd.make("station:|slot:" + path).resolve().get(); }

  /**
   * Joins the ords with single spaces and trims the trailing one, so each assertion compares order
   * and content as one string, and an empty list gives "".
   */
  static String ords(BOrdList l)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < l.size(); i++) sb.append(l.get(i)).append(' ');
    return sb.toString().trim();
  }

  @Test
  void chooserListsStationCamerasLessExcludedHiddenAndServices()
  {
    BComponent cams = at("/Drivers/Sys/cameras");
    // The expected list below omits Yard only because of the flags value 4 set on its slot. Dock
    // drops out through the chooser's excludeCameras, and Hidden drops out because it sits under
    // Services.
    cams.setFlags(cams.getSlot("Yard"), 4);
    BVideoPlaybackChooser chooser = (BVideoPlaybackChooser)at("/Chooser");
    // Lobby comes before Gate, so the chooser walks every device system in the station in slot
    // order, not just the first one.
    assertEquals("slot:/Drivers/Sys/cameras/Lobby slot:/Other/cameras/Gate", ords(chooser.getAllCameras()));
    // Repeated cached calls must return the very same list instance, not an equal copy.
    assertSame(chooser.getAllCamerasUsingCache(), chooser.getAllCamerasUsingCache());
  }

  @Test
  void displayMultistreamListsCamerasOfItsSystemOnly()
  {
    // The multistream lists all three cameras of its own system, including Dock (excluded only by
    // the chooser) and the flagged Yard, but never Gate from /Other.
    BVideoDisplayMultistream m = (BVideoDisplayMultistream)at("/Drivers/Sys/Monitor/multi");
    assertEquals("slot:/Drivers/Sys/cameras/Lobby slot:/Drivers/Sys/cameras/Dock slot:/Drivers/Sys/cameras/Yard",
      ords(m.getAllCameras()));
  }

  @Test
  void foxVideoSourceRegistersChannelAndOpensNumberedStreams()
  {
    BFoxVideoSource src = (BFoxVideoSource)at("/FoxSource");
    assertTrue(BFoxChannelRegistry.getPrototype().get("FoxVideoChannel") instanceof BFoxVideoChannel);
    // An empty implementation is enough because the test only checks that the stream holds this
    // same object.
    IVideoDestination dest = new IVideoDestination() {};
    // The counter is read before streaming, so the new stream is expected under that value; this
    // assumes the source uses the current id first and then advances it.
    int before = BFoxVideoSourceIds.next();
    src.streamToDestination(new BPlaybackParams(), dest);
    assertSame(dest, FoxVideoStream.get(before).getVideoDestination());
  }

  /** Reads the next id the fox video sources will hand out. */
  static class BFoxVideoSourceIds extends BFoxVideoSource
  {
    /**
     * Subclassing gives the test access to the source's static id counter.
     */
    static int next() { return nextVideoStreamId; }
  }

  @Test
  void responseHeadersBecomeEscapedFacets() throws Exception
  {
    // Listens on an ephemeral loopback port with a backlog of one, so the test needs no fixed
    // port.
    try (ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()))
    {
      // The server thread waits until request bytes arrive before replying, so the reply never
      // goes out before the GET. After replying it sleeps 200 ms, keeping the socket open while
      // the client reads; exceptions are ignored because the assertions run on the test thread.
      Thread t = new Thread(() -> {
        try (Socket s = ss.accept())
        {
          while (s.getInputStream().available() == 0) Thread.sleep(10);
          OutputStream o = s.getOutputStream();
          // The header name "X-Cam Name" and its value "a b" both contain spaces, which exercises
          // escaping of names as well as values.
          o.write("HTTP/1.0 200 OK\r\nContent-Type: image/jpeg\r\nX-Cam Name: a b\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
          o.flush();
          Thread.sleep(200);
        }
        catch (Exception e) { }
      });
      t.start();
      UrlConnection c = new UrlConnection(new BHost("127.0.0.1"), ss.getLocalPort(), "/video");
      c.setRequestMethod("GET");
      assertEquals(200, c.connect());
      BPlaybackParams p = new BPlaybackParams();
      // The params' own video facets, here fps=5, must come through alongside the header facets.
      p.setVideoFacets(BFacets.make("fps", javax.baja.sys.BString.make("5")));
      BFacets f = HttpResponseHeaderUtil.encodeHttpResponseHeader(p, c).getHttpRspHeader();
      assertEquals("HTTP/1.0", f.gets("ResponseVersion", null));
      // Header names and values go through SlotPath.escape, so "Content-Type" is looked up escaped
      // and "image/jpeg" comes back as "image$2fjpeg".
      assertEquals("image$2fjpeg", f.gets(javax.baja.naming.SlotPath.escape("Content-Type"), null));
      assertEquals(javax.baja.naming.SlotPath.escape("a b"), f.gets(javax.baja.naming.SlotPath.escape("X-Cam Name"), null));
      assertEquals("5", f.gets("fps", null));
      // The connection is closed before joining, so the server thread can finish its sleep and
      // exit.
      c.close();
      t.join();
    }
  }

  @Test
  void multipartPartHeaderIsReadAndBoundaryChecked() throws Exception
  {
    // One part: the boundary line, a status line, headers (with two spaces after
    // "Content-Length:"), a blank line, then a 4-byte body.
    String part = "--frame\r\nHTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length:  4\r\n\r\nJPEG";
    ByteArrayInputStream in = new ByteArrayInputStream(part.getBytes(StandardCharsets.US_ASCII));
    // The constructor consumes the boundary and the headers up to the blank line and leaves the
    // stream at the body, as the readAllBytes check below shows.
    HttpMultipartMimeHelper h = new HttpMultipartMimeHelper(in, "--frame\r\n");
    assertEquals(200, h.getStatusLine().getStatusCode());
    // Header keys are lower-cased and values trimmed, so "Content-Length:  4" is read as "4".
    assertEquals("4", h.getResponseHeaderFields().get("content-length"));
    assertEquals("image/jpeg", h.getResponseHeaderFields().get("content-type"));
    assertEquals("JPEG", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
    // A boundary that does not match the stream's first line makes the constructor throw
    // IOException.
    assertThrows(IOException.class, () -> new HttpMultipartMimeHelper(
      new ByteArrayInputStream(part.getBytes(StandardCharsets.US_ASCII)), "--other\r\n"));
  }

  @Test
  void watchdogRestartsAfterStopAndClosesIdleSessions() throws Exception
  {
    VideoSessionsWatchdog w = new VideoSessionsWatchdog();
    // Starting, stopping and starting again must leave a running thread named with the second id,
    // "Fox:VideoSession:Watchdog:b".
    w.startWatchdog("a");
    w.stopWatchdog();
    Thread.sleep(100);
    w.startWatchdog("b");
    Thread.sleep(100);
    assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(x -> x.getName().equals("Fox:VideoSession:Watchdog:b")));
    w.stopWatchdog();

    // With a timeout of -1, any idle time (always 0 or more ticks) exceeds it, so watchdog()
    // closes the session at once; the 60000 ms session stays open.
    StationSideVideoSession idle = new StationSideVideoSession("s1", -1, w);
    StationSideVideoSession busy = new StationSideVideoSession("s2", 60000, w);
    // Only the idle session is registered; both sessions' watchdog checks are called directly
    // rather than waiting for the thread.
    w.startWatchingSession(idle);
    idle.watchdog(Logger.getLogger("test"));
    busy.watchdog(Logger.getLogger("test"));
    assertTrue(idle.isClosed());
    assertFalse(busy.isClosed());
  }
}
