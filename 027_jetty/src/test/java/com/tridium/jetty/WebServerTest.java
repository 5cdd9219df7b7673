/*
 * Integration tests for the station's Jetty web server. BeforeAll boots the shared station through
 * TestStation and picks up the WebServer and WebService components. Each test then drives the
 * server over loopback HTTP with TestStation.Client and checks status codes, headers, bodies,
 * component state and the messages caught by the audit and web log handlers. All tests share one
 * running server, so changes to ports, threads or HTTPS are polled for with await and are mostly
 * set back afterwards.
 */
package com.tridium.jetty;

import static com.tridium.jetty.TestStation.await;
import static org.junit.jupiter.api.Assertions.*;

import com.tridium.session.SessionManager;
import com.tridium.web.BMountedServlet;

import java.net.ServerSocket;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import javax.baja.firewall.BServerPort;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Validatable;
import javax.baja.user.BUserService;
import javax.baja.web.BWebService;
import javax.baja.web.BWebServlet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WebServerTest
{
  static BStation station;
  static BJettyWebServer server;
  static BWebService service;

  @BeforeAll
  static void boot() throws Exception
  {
    station = TestStation.get();
    server = (BJettyWebServer)station.get("Services").asComponent().get("WebServer");
    service = (BWebService)station.get("Services").asComponent().get("WebService");
  }

  /**
   * Logs in with the station's admin account through the /spy form login. The 302 is the form
   * login's redirect on success, and the returned client keeps the session cookie for later
   * requests.
   */
  static TestStation.Client loggedIn() throws Exception
  {
    TestStation.Client c = new TestStation.Client();
    assertEquals(302, c.login("/spy", "admin", "admin-demo").statusCode());
    return c;
  }

  @Test
  void startsOnLoopbackAndNamesThePortInUse() throws Exception
  {
    assertEquals("started", server.getServerState());
    assertEquals(200, new TestStation.Client().get("/robots.txt").statusCode());
    // Holding a ServerSocket on a free port keeps that port busy, so moving httpPort there must
    // fail to bind and set the state to "error" with faultCause naming the port. Once the socket
    // is closed, going back to TestStation.port lets the server start again.
    try (ServerSocket taken = new ServerSocket(TestStation.freePort()))
    {
      service.set(BWebService.httpPort, BServerPort.make(taken.getLocalPort(), true));
      assertTrue(await(() -> server.getServerState().equals("error")));
      assertEquals("Failed to bind to http port [" + taken.getLocalPort() + "]", server.getString(BJettyWebServer.faultCause));
    }
    service.set(BWebService.httpPort, BServerPort.make(TestStation.port, true));
    assertTrue(await(() -> server.getServerState().equals("started")));
  }

  /** HTTPS with the server key of the key store that the station is given. */
  @Test
  void servesHttpsWithTheKeyStoreCertificate() throws Exception
  {
    Path ks = Files.createTempDirectory("ks").resolve("keystore.p12");
    // The running JDK's keytool makes a self-signed RSA key pair under alias "server" in a PKCS12
    // store. A zero exit is required before the station is pointed at that store through the two
    // system properties.
    Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
      "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", ks.toString(),
      "-storepass", "changeit").inheritIO().start();
    assertEquals(0, p.waitFor());
    System.setProperty("web.keystore", ks.toString());
    System.setProperty("web.keystore.password", "changeit");
    int port = TestStation.freePort();
    service.set(BWebService.httpsPort, BServerPort.make(port, true));
    service.setBoolean(BWebService.httpsEnabled, true);
    // The trust-all context and hostname verifier let the self-signed certificate through. The
    // poll then checks that the served certificate's subject is CN=localhost, which shows the
    // generated key is the one in use.
    javax.net.ssl.SSLContext trustAll = javax.net.ssl.SSLContext.getInstance("TLS");
    trustAll.init(null, new javax.net.ssl.TrustManager[] { new javax.net.ssl.X509TrustManager() {
      public void checkClientTrusted(java.security.cert.X509Certificate[] c, String a) {}
      public void checkServerTrusted(java.security.cert.X509Certificate[] c, String a) {}
      public java.security.cert.X509Certificate[] getAcceptedIssuers() { return new java.security.cert.X509Certificate[0]; }
    } }, null);
    assertTrue(await(() -> {
      javax.net.ssl.HttpsURLConnection c = (javax.net.ssl.HttpsURLConnection)new java.net.URL("https://127.0.0.1:" + port + "/robots.txt").openConnection();
      c.setSSLSocketFactory(trustAll.getSocketFactory());
      c.setHostnameVerifier((h, s) -> true);
      return c.getResponseCode() == 200 && "CN=localhost".equals(((java.security.cert.X509Certificate)c.getServerCertificates()[0]).getSubjectX500Principal().getName());
    }));
    service.setBoolean(BWebService.httpsEnabled, false);
    // The poll passes only once a connection to the HTTPS port is refused and plain HTTP answers
    // 200 again. While the port still accepts connections it returns false, and await tries again.
    assertTrue(await(() -> {
      try (java.net.Socket closed = new java.net.Socket("127.0.0.1", port)) { return false; }
      catch (java.io.IOException restarted) { return new TestStation.Client().get("/robots.txt").statusCode() == 200; }
    }));
  }

  @Test
  void defaultRequests() throws Exception
  {
    TestStation.Client c = new TestStation.Client();
    // A bare root request is redirected to a path ending in /ord, not served directly.
    HttpResponse<String> root = c.get("/");
    assertEquals(302, root.statusCode());
    assertTrue(root.headers().firstValue("Location").orElse("").endsWith("/ord"));
    assertEquals("image/x-icon", c.get("/favicon.ico").headers().firstValue("Content-Type").orElse(""));
    assertTrue(c.get("/robots.txt").body().startsWith("User-agent: *"));
    // TRACE on a servlet path is refused with 405.
    assertEquals(405, c.send("TRACE", "/spy/", HttpRequest.BodyPublishers.noBody()).statusCode());
  }

  @Test
  void loginLogoutAndSpy() throws Exception
  {
    TestStation.Client c = new TestStation.Client();
    // An anonymous request to a protected page goes to /spy/prelogin. A failed login goes to
    // /spy/login, and that page then shows the error text.
    assertTrue(c.get("/spy/stationJetty/").headers().firstValue("Location").orElse("").endsWith("/spy/prelogin"));
    HttpResponse<String> bad = c.login("/spy", "admin", "wrong");
    assertTrue(bad.headers().firstValue("Location").orElse("").endsWith("/spy/login"));
    assertTrue(c.get("/spy/login").body().contains("Invalid username or password"));
    assertEquals(302, c.login("/spy", "admin", "admin-demo").statusCode());
    // After a good login the session id cookie is expected to be exactly 25 characters long.
    assertEquals(25, c.cookie("JSESSIONID").length());
    HttpResponse<String> spy = c.get("/spy/stationJetty/");
    assertEquals(200, spy.statusCode());
    assertTrue(spy.body().contains("9.3.29"));
    assertEquals(302, c.get("/spy/logout").statusCode());
    assertTrue(TestStation.audit.contains("Logout target=/Services/WebService slot=127.0.0.1 old= value= user=admin"));
    assertEquals(302, c.get("/spy/stationJetty/").statusCode());
  }

  /** A session id known before the login is not logged in by it. */
  @Test
  void loginRenewsTheSessionId() throws Exception
  {
    // A failed login already sets a JSESSIONID. After the good login, a fresh client that presents
    // that earlier id is redirected, so the logged-in session is not reachable through the
    // pre-login id.
    TestStation.Client c = new TestStation.Client();
    c.login("/spy", "admin", "wrong");
    String before = c.cookie("JSESSIONID");
    assertNotNull(before);
    assertEquals(302, c.login("/spy", "admin", "admin-demo").statusCode());
    assertEquals(200, c.get("/spy/stationJetty/").statusCode());
    TestStation.Client other = new TestStation.Client();
    other.setCookie("JSESSIONID", before);
    assertEquals(302, other.get("/spy/stationJetty/").statusCode());
  }

  @Test
  void servletRegistrationRefusesBadAndDuplicateNames() throws Exception
  {
    // "spy" clashes with the existing servlet and "no way" contains a space: both are marked
    // invalid, and each reason is logged to the "web" logger. "spy2" is mounted and served until
    // it is removed, and the original /spy keeps working.
    BComponent web = station.get("Web").asComponent();
    BMountedServlet dup = servlet("spy"), bad = servlet("no way"), added = servlet("spy2");
    web.add("dup", dup);
    web.add("bad", bad);
    web.add("added", added);
    assertFalse(dup.isValidServletName());
    assertFalse(bad.isValidServletName());
    assertTrue(TestStation.web.contains("A servlet named \"spy\" is already registered"));
    assertTrue(TestStation.web.contains("Invalid servlet name \"no way\""));
    TestStation.Client c = loggedIn();
    assertEquals(200, c.get("/spy2/").statusCode());
    web.remove("added");
    assertEquals(404, c.get("/spy2/").statusCode());
    assertEquals(200, c.get("/spy/").statusCode());
    web.remove("dup");
    web.remove("bad");
  }

  /**
   * Builds an unmounted servlet component with the given name that runs the spy servlet class.
   */
  static BMountedServlet servlet(String name)
  {
    BMountedServlet s = new BMountedServlet();
    s.setString(BWebServlet.servletName, name);
    s.setString(BMountedServlet.servletClass, "com.tridium.web.SpyServlet");
    return s;
  }

  @Test
  void validatorsRefuseTooFewThreads()
  {
    // With maxThreads at 30, a minThreads of 50 is refused with a message naming both values.
    // calcMinNeededThreads gives the smallest pool the server can run with. A maxThreads one below
    // that, or a connector asking for 100 acceptor threads, is refused under the key
    // jetty.notEnoughThreads.
    LocalizableRuntimeException e = assertThrows(LocalizableRuntimeException.class, () ->
      server.getPropertyValidator(BJettyWebServer.minThreads, null)
            .validateSet(Validatable.make(server, Map.of("minThreads", javax.baja.sys.BInteger.make(50))), null));
    assertEquals("minThreads (50) must not be greater than maxThreads (30)", e.getMessage());
    int needed = server.calcMinNeededThreads(null);
    e = assertThrows(LocalizableRuntimeException.class, () ->
      server.getPropertyValidator(BJettyWebServer.maxThreads, null)
            .validateSet(Validatable.make(server, Map.of("minThreads", javax.baja.sys.BInteger.make(1),
                                                         "maxThreads", javax.baja.sys.BInteger.make(needed - 1))), null));
    assertEquals("jetty.notEnoughThreads", e.getKey());
    BJettyServerConnector http = server.getHttpConnectorSettings();
    e = assertThrows(LocalizableRuntimeException.class, () ->
      server.getPropertyValidator(BJettyWebServer.httpConnectorSettings, null)
            .validateSet(Validatable.make(http, Map.of("acceptorThreads", javax.baja.sys.BInteger.make(100))), null));
    assertEquals("jetty.notEnoughThreads", e.getKey());
  }

  @Test
  void threadPoolChangesApplyInPlace() throws Exception
  {
    TestStation.Client c = loggedIn();
    // The spy page reports the pool's upper bound as "&lt;=33,". The value goes back to 30
    // afterwards, which the validator test's message expects.
    server.setMaxThreads(33);
    assertTrue(await(() -> c.get("/spy/stationJetty/").body().contains("&lt;=33,")));
    server.setMaxThreads(30);
  }

  /** The request log comes back after a restart with it disabled and then enabling it. */
  @Test
  void requestLogReenabledAfterRestart() throws Exception
  {
    TestStation.Client c = new TestStation.Client();
    // Each request carries a unique query string, so the log folder can be searched for it.
    // Toggling gzip makes the server restart while the log is disabled, and the sleeps let the
    // restart and the re-enable take effect before the second request is checked.
    server.getNCSALog().setEnabled(true);
    assertTrue(await(() -> { c.get("/robots.txt?first"); return logged("first"); }));
    server.getNCSALog().setEnabled(false);
    service.setBoolean(BWebService.gzipEnabled, !service.getGzipEnabled());
    Thread.sleep(2500);
    server.getNCSALog().setEnabled(true);
    Thread.sleep(2500);
    assertTrue(await(() -> { c.get("/robots.txt?second"); return logged("second"); }));
    server.getNCSALog().setEnabled(false);
  }

  /**
   * Searches every file in the request log folder. A file that cannot be read counts as not
   * containing the text.
   */
  static boolean logged(String text) throws Exception
  {
    try (Stream<Path> files = Files.list(TestStation.logDir))
    {
      return files.anyMatch(f -> { try { return Files.readString(f).contains(text); } catch (Exception e) { return false; } });
    }
  }

  @Test
  void sessionsFromTokensSuperSessionsAndTimeout() throws Exception
  {
    // An NTOKEN made from the owner's session id admits a client that has no session. A bogus
    // NTOKEN is redirected, and the response clears the cookie with an empty value and Max-Age=0.
    // A super session for admin is admitted with a session whose maxInactiveInterval is 0.
    TestStation.Client owner = loggedIn();
    String sid = owner.cookie("JSESSIONID");

    TestStation.Client byToken = new TestStation.Client();
    byToken.setCookie("NTOKEN", SessionManager.makeNtoken(sid));
    assertEquals(200, byToken.get("/spy/").statusCode());

    TestStation.Client badToken = new TestStation.Client();
    badToken.setCookie("NTOKEN", "bogus");
    HttpResponse<String> r = badToken.get("/spy/");
    assertEquals(302, r.statusCode());
    assertTrue(r.headers().allValues("Set-Cookie").stream().anyMatch(h -> h.startsWith("NTOKEN=\"\"") && h.contains("Max-Age=0")));

    TestStation.Client proxied = new TestStation.Client();
    BUserService users = (BUserService)station.get("Services").asComponent().get("UserService");
    proxied.setCookie("super_session_id", SessionManager.addSuperSession(users.getUser("admin")));
    assertEquals(200, proxied.get("/spy/").statusCode());
    assertEquals(0, ((NiagaraHttpSession)SessionManager.getNiagaraSession(proxied.cookie("JSESSIONID"), NiagaraHttpSession.class)).getMaxInactiveInterval());

    NiagaraHttpSession session = (NiagaraHttpSession)SessionManager.getNiagaraSession(sid, NiagaraHttpSession.class);
    // An ordinary session times out after 240 minutes, which is 14400 seconds. Cutting it to 1
    // second and sleeping 2.1 seconds lets it expire. The private cleanupSessions is then run on
    // the server's sessManager through reflection, so the expiry is handled at once.
    assertEquals(240 * 60, session.getMaxInactiveInterval());
    session.setMaxInactiveInterval(1);
    Thread.sleep(2100);
    java.lang.reflect.Field f = BJettyWebServer.class.getDeclaredField("sessManager");
    f.setAccessible(true);
    java.lang.reflect.Method cleanup = NiagaraSessionManager.class.getDeclaredMethod("cleanupSessions");
    cleanup.setAccessible(true);
    cleanup.invoke(f.get(server));
    assertNull(SessionManager.getNiagaraSession(sid, NiagaraHttpSession.class));
    assertEquals(302, owner.get("/spy/").statusCode());
    // The expired session is gone, the owner is redirected, and the timeout is audited as a
    // distinct "Logout (Timeout)" entry.
    assertTrue(TestStation.audit.contains("Logout (Timeout) target=/Services/WebService slot=127.0.0.1 old= value= user=admin"));
  }
}
