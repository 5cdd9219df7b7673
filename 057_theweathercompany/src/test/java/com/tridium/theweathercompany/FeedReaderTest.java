/*
 * Runs a small HTTP server whose paths give fixed answers, and checks the feed reader's outcome
 * for each one. The cases are a redirect followed to JSON, a redirect to itself, an endless
 * redirect chain, a redirect without a Location, a 404, and a body that is not JSON.
 */
package com.tridium.theweathercompany;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The redirect and status rules of the feed reader, against a small server on 127.0.0.58:80. */
class FeedReaderTest
{
  static HttpServer s;

  @BeforeAll
  static void start() throws Exception
  {
    s = HttpServer.create(new InetSocketAddress("127.0.0.58", 80), 0);
    s.createContext("/", x -> {
      String p = x.getRequestURI().getPath();
      int code = 200;
      String body = "{\"ok\":1}";
      // /self points at itself. Each /hop path points at a longer one, /hop to /hop5 and /hop5 to
      // /hop6, so the chain never ends. /nowhere answers 302 with no Location.
      if (p.equals("/self")) { x.getResponseHeaders().set("Location", "/self"); code = 302; }
      else if (p.startsWith("/hop")) { x.getResponseHeaders().set("Location", "/hop" + (p.length() + 1)); code = 301; }
      else if (p.equals("/moved")) { x.getResponseHeaders().set("Location", "/data"); code = 302; }
      else if (p.equals("/nowhere")) code = 302;
      else if (p.equals("/gone")) code = 404;
      else if (p.equals("/junk")) body = "not json";
      byte[] b = body.getBytes();
      x.sendResponseHeaders(code, b.length);
      try (OutputStream o = x.getResponseBody()) { o.write(b); }
    });
    s.start();
  }

  @AfterAll
  static void stop() { s.stop(0); }

  static String fails(String uri)
  {
    // Returns the message of the IOException the reader must throw for this path.
    return assertThrows(IOException.class, () -> new FeedReader().getJsonFeed("127.0.0.58", uri, 3, false)).getMessage();
  }

  @Test
  void redirectsAreFollowedWithinTheLimit() throws Exception
  {
    FeedReader r = new FeedReader();
    assertEquals(1, r.getJsonFeed("127.0.0.58", "/moved", 3, false).getInt("ok"));
    // After following /moved, the reader reports the final URL /data and its status.
    assertEquals("/data", r.getUrl().getPath());
    assertEquals(200, r.getStatusCode());
    assertEquals("Redirect URL same as requested URL", fails("/self"));
    assertEquals("Maximum number of redirects exceeded", fails("/hop"));
    assertEquals("Redirect without a location", fails("/nowhere"));
    assertTrue(fails("/gone").contains("404"));
    assertTrue(fails("/junk").startsWith("Could not parse response"));
  }
}
