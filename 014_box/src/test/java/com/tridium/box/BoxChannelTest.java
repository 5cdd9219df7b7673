/*
 * Tests the box channel on the shared test station. One test logs in, opens a real web socket to
 * /box and sends a call. The others call dispatch directly through a single BoxWebSocket in the
 * admin user's context. The direct calls check the answer's shape: a result under r, or an error
 * text for unknown channels and services. They also check that a client error reaches a listener
 * registered on the box service. The station is fetched once, before all tests, and shared by
 * them.
 */
package com.tridium.box;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.jetty.TestStation;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BStation;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Sys;
import javax.baja.user.BUserService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The box channel of the project's station: over the web server's /box web socket, and call by call. */
class BoxChannelTest
{
  static BStation station;
  /**
   * One socket object serves every direct call, since dispatch works only from its arguments and
   * the service, not from a session.
   */
  static BBoxWebSocketAcceptor.BoxWebSocket ws = new BBoxWebSocketAcceptor.BoxWebSocket();

  @BeforeAll
  static void boot() throws Exception
  {
    station = TestStation.get();
  }

  static String call(String json)
  {
    // Calls as a non-secure client from the loopback address, in the admin user's context, so
    // props report userName admin.
    return ws.dispatch(json, false, "127.0.0.1", new BasicContext(BUserService.getService().getUser("admin"), "en"));
  }

  @Test
  void loggedInClientCallsSysChannelOverWebSocket() throws Exception
  {
    TestStation.Client c = new TestStation.Client();
    // Without a session, the web server answers with a redirect, so a 302 shows /box needs a
    // login.
    assertEquals(302, c.get("/box").statusCode()); // a login first
    c.login("/box", "admin", "admin-demo");
    org.eclipse.jetty.websocket.client.WebSocketClient client = new org.eclipse.jetty.websocket.client.WebSocketClient();
    client.start();
    try
    {
      java.util.concurrent.CompletableFuture<String> got = new java.util.concurrent.CompletableFuture<>();
      org.eclipse.jetty.websocket.client.ClientUpgradeRequest req = new org.eclipse.jetty.websocket.client.ClientUpgradeRequest();
      // The login's session cookie rides on the upgrade request, so the acceptor sees the
      // logged-in user as the principal.
      req.setCookies(java.util.List.of(new java.net.HttpCookie("JSESSIONID", c.cookie("JSESSIONID"))));
      org.eclipse.jetty.websocket.api.Session s = client.connect(new org.eclipse.jetty.websocket.api.WebSocketAdapter()
        { public void onWebSocketText(String m) { got.complete(m); } },
        java.net.URI.create("ws://127.0.0.1:" + TestStation.port + "/box/"), req).get(5, java.util.concurrent.TimeUnit.SECONDS);
      // No v member is sent, so setVersion is not called for this call.
      s.getRemote().sendString("{\"c\":\"sys\",\"s\":\"props\"}");
      assertTrue(got.get(5, java.util.concurrent.TimeUnit.SECONDS).contains("\"userName\":\"admin\""));
    }
    finally
    {
      client.stop();
    }
  }

  @Test
  void propsLexiconAndRpcAnswer()
  {
    String props = call("{\"v\":\"2\",\"c\":\"sys\",\"s\":\"props\"}");
    assertTrue(props.contains("\"userName\":\"admin\""), props);
    assertTrue(props.contains("\"enableWebStorage\":true"));
    assertTrue(call("{\"c\":\"sys\",\"s\":\"lex\",\"d\":\"bql\"}").contains("\"lastWeek\":\"Last Week\""));
    assertTrue(call("{\"c\":\"sys\",\"s\":\"lex\",\"d\":\"noSuchModule\"}").contains("No Lexicon entries"));
    String cores = call("{\"c\":\"sys\",\"s\":\"rpc\",\"d\":{\"o\":\"station:|slot:/Services/WebServer\",\"m\":\"getCores\",\"a\":[]}}");
    // The rpc call invokes getCores on the WebServer component; its number result is written as
    // is, so the whole answer equals {"r":N} with N the processor count.
    assertEquals("{\"r\":" + Runtime.getRuntime().availableProcessors() + "}", cores);
  }

  @Test
  void clientErrorReachesListenersAndUnknownCallsFail()
  {
    BBoxService service = (BBoxService)Sys.getService(BBoxService.TYPE);
    List<String> records = new ArrayList<>();
    // Records are joined as type:text, so the error call with data boom gives error:boom.
    service.addListener((cx, type, text) -> records.add(type + ":" + text));
    // The error service writes nothing, and an empty writer makes the result null, giving exactly
    // {"r":null}.
    assertEquals("{\"r\":null}", call("{\"c\":\"sys\",\"s\":\"error\",\"d\":\"boom\"}"));
    assertEquals(List.of("error:boom"), records);
    // Unknown service and channel names come back as the e member's text rather than as a thrown
    // exception.
    assertTrue(call("{\"c\":\"sys\",\"s\":\"nope\"}").contains("No box service nope"));
    assertTrue(call("{\"c\":\"other\",\"s\":\"hello\"}").contains("No box channel other"));
  }
}
