/*
 * Runs BDaemonSession and the code built on it against one DaemonStandIn, started for the whole
 * class over a temporary directory of module, config and log files that the tests read back. Most
 * tests log in through login(). The others go through BDaemonSession.make, platform ords or the
 * local session, which are set up through system properties. The daemon keeps its state between
 * tests, such as its status map, reboot count and CSRF flag.
 */
package com.tridium.platform.daemon;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.naming.BHost;
import javax.baja.security.AuthenticationException;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.tridium.install.BRemoteModuleList;
import com.tridium.niagarad.DaemonStandIn;
import com.tridium.nre.security.PBEValidator;
import com.tridium.platform.BPlatform;
import com.tridium.platform.daemon.message.ReportStatusMessage;
import com.tridium.platform.daemon.message.StartAppMessage;
import com.tridium.platform.daemon.message.UpdateStationMessage;
import com.tridium.platform.daemon.message.XmlResponseMessage;
import com.tridium.platform.tcpip.link.BDaisyChainSettings;
import com.tridium.platform.tcpip.link.BLinkCfgHostSettings;
import com.tridium.platform.tcpip.link.LinkCfgUtil;

/** The daemon session against the daemon stand-in, logged in with SCRAM. */
class DaemonSessionTest
{
  static Path dir;
  static DaemonStandIn daemon;

  @BeforeAll
  static void start() throws Exception
  {
    Sys.getRegistry();
    // The client's niagara.home is a client subdirectory, apart from the daemon's modules
    // directory, so the module import below writes a copy of the jar instead of finding the file
    // that the daemon serves.
    dir = Files.createTempDirectory("daemon");
    System.setProperty("niagara.home", dir.resolve("client").toString());
    Files.createDirectories(dir.resolve("modules"));
    Files.createDirectories(dir.resolve("etc"));
    // The tests read these files back: the jar for the module list, the daisy-chain link.cfg whose
    // bridge priority of 28672 is checked, an eight-byte log for the stream and file ord, and a
    // DHCP config that names the lo interface.
    Files.writeString(dir.resolve("modules/alpha-rt.jar"), "jar bytes");
    Files.writeString(dir.resolve("etc/link.cfg"), "mode daisychain\n\n[stp]\nenabled true\nbridge_priority 28672\nport_priority1 64\nport_priority2 128\nhello_time 2\nforward_delay_time 15\nmaximum_aging_time 20\n");
    Files.writeString(dir.resolve("etc/log.txt"), "one\ntwo\n");
    Files.writeString(dir.resolve("etc/dhcpd.conf"), "subnet 10.0.0.0 netmask 255.0.0.0 { interface lo; }\n");
    // Port 0 is passed in, and every test reads the real port back with getPort().
    daemon = new DaemonStandIn(0, dir.toFile(), "admin", "Secret123");
  }

  @AfterAll
  static void stop() throws Exception { daemon.close(); }

  /**
   * makeIgnoringCache gives a fresh session on each call, unlike make() further down. The host
   * properties are loaded after the credentials are set, and the assertions then read the daemon
   * version and session timestamp from them.
   */
  static BDaemonSession login() throws Exception
  {
    BDaemonSession s = BDaemonSession.makeIgnoringCache(new BHost("127.0.0.1"), daemon.getPort());
    s.setCredentials(new BUsernameAndPassword("admin", "Secret123"), true);
    s.updateHostProperties();
    return s;
  }

  /**
   * The empty braces make an anonymous subclass, so any daemon URI can be sent as a plain GET
   * without a message class of its own.
   */
  static XmlResponseMessage get(String uri) { return new XmlResponseMessage(uri, "GET") {}; }

  @Test
  void scramLoginAndWrongPassword() throws Exception
  {
    BDaemonSession s = login();
    assertTrue(s.isConnected());
    assertEquals("4.10.0", s.getHostProperties().getDaemonVersion());
    assertNotNull(s.getSessionCSRFToken());
    BDaemonSession bad = BDaemonSession.makeIgnoringCache(new BHost("127.0.0.1"), daemon.getPort());
    // Both calls are inside the lambda, so the test passes whether the wrong password is rejected
    // when the credentials are set or on the first request.
    assertThrows(AuthenticationException.class, () -> {
      bad.setCredentials(new BUsernameAndPassword("admin", "wrong"), true);
      bad.sendMessage(get("passwordStrength"));
    });
  }

  @Test
  void messagesBatchesAndErrors() throws Exception
  {
    BDaemonSession s = login();
    assertTrue(s.sendMessage(new ReportStatusMessage(new String[] { "cpu" }, new String[] { "5" })));
    assertEquals("5", daemon.status.get("cpu"));
    // Both messages go out in one batch with a timeout of 5000. The station start fails, yet the
    // batch still returns, and the failure shows in the second response's message.
    XmlResponseMessage[] batch = s.sendMessages(new XmlResponseMessage[] { new UpdateStationMessage(), new StartAppMessage("station", "none") }, 5000);
    assertEquals("ok", batch[0].getResponse().name());
    assertTrue(batch[1].getResponse().get("message").contains("No station named none"));
    assertFalse(s.sendMessage(get("nothing")), "404 gives no connection");
    assertEquals("No station named none", s.getErrorText(new StartAppMessage("station", "none")));
    String token = s.getSessionCSRFToken();
    // The token is saved first, so the assertion after the send can show that it was replaced.
    daemon.rotateCsrf = true;
    assertTrue(s.sendMessage(new ReportStatusMessage(new String[] { "mem" }, new String[] { "7" })), "403 rotates the token and retries");
    assertNotEquals(token, s.getSessionCSRFToken());
  }

  @Test
  void rebootThenReconnect() throws Exception
  {
    BDaemonSession s = login();
    // The timestamp is taken before the reboot and handed to reconnect; after reconnecting, the
    // host properties carry a different one.
    String started = s.getHostProperties().getSessionTimestamp();
    int reboots = daemon.reboots;
    assertTrue(s.sendRebootRequest(false));
    assertEquals(reboots + 1, daemon.reboots);
    assertTrue(s.reconnect(started, null));
    assertNotEquals(started, s.getHostProperties().getSessionTimestamp());
  }

  @Test
  void websocketStream() throws Exception
  {
    // The path starts with ! and names the log written in start(), so the stream must carry
    // exactly its eight bytes.
    try (InputStream in = login().getWebSocketInputStream(get("stream?path=!etc/log.txt"), 5000))
    {
      assertEquals("one\ntwo\n", new String(in.readAllBytes()));
    }
  }

  @Test
  void securityHelpers() throws Exception
  {
    BDaemonSession s = login();
    assertEquals("daemonSession_x", s.generateSharedSecretKey("daemonSession_x").getName());
    assertEquals(12, s.getPlatformPasswordStrengthRequirements().getMinimumLength());
    // Both validators use the same salt bytes, so only the phrase differs: the daemon's password
    // passes and another one fails.
    assertTrue(s.validateSystemPassPhrase(PBEValidator.make("Secret123", new byte[] { 1, 2 })));
    assertFalse(s.validateSystemPassPhrase(PBEValidator.make("other", new byte[] { 1, 2 })));
  }

  @Test
  void navNodeAndFileSpace() throws Exception
  {
    BHost host = new BHost("127.0.0.1");
    BDaemonSession s = BDaemonSession.make(host, daemon.getPort());
    assertSame(s, BDaemonSession.make(host, daemon.getPort()), "sessions are cached on the host");
    s.setCredentials(new BUsernameAndPassword("admin", "Secret123"), true);
    assertSame(s.getFileSpace(), s.getNavChild("file"));
    assertEquals("Platform (port " + daemon.getPort() + ")", s.getNavDisplayName(null));
    assertNotNull(s.getAgents(null));
  }

  @Test
  void authenticatorAndHeaders()
  {
    // The expected session id keeps its trailing semicolon and leaves out the Path attribute.
    assertEquals("ab12;", Authenticator.parseHeader("NIAGARA_DAEMON_SESSION_ID=ab12; Path=/").getProperty("NIAGARA_DAEMON_SESSION_ID"));
    // In an authentication header, the first word becomes the scheme.
    assertEquals("SCRAM-SHA512", Authenticator.parseHeader("SCRAM-SHA512 realm=x").getProperty("scheme"));
  }

  @Test
  void remoteModuleListAndImport() throws Exception
  {
    BRemoteModuleList list = new BRemoteModuleList(login());
    list.doInit(null);
    assertNotNull(list.getModules().get("alpha"));
    // Only alpha-rt.jar lies in the daemon's modules directory, so one module is imported, its
    // bytes are copied under the client's niagara.home, and none is left unregistered.
    assertEquals(1, list.importUnregisteredModules(null, null).size());
    assertEquals("jar bytes", Files.readString(Sys.getNiagaraHome().toPath().resolve("modules/alpha-rt.jar")));
    assertEquals(0, list.getUnregisteredModules().count());
  }

  @Test
  void linkCfgWrittenBackTheSame() throws Exception
  {
    BDaemonSession s = login();
    BLinkCfgHostSettings settings = new BLinkCfgHostSettings();
    LinkCfgUtil.loadFromSession(settings, s);
    LinkCfgUtil.loadLinkCfgFile(settings, s);
    assertEquals(28672, ((BDaisyChainSettings)settings.getLinkModeSettings()).getBridgePriority().getOrdinal());
    // Saving the settings that were just loaded must rewrite link.cfg byte for byte, blank line
    // and key order included.
    String before = Files.readString(dir.resolve("etc/link.cfg"));
    LinkCfgUtil.saveToSession(settings, s);
    assertEquals(before, Files.readString(dir.resolve("etc/link.cfg")));
  }

  @Test
  void platformOrdOfAHostListsADaemonFileAndItsDhcpServers() throws Exception
  {
    // The platform ord logs in with these properties. The daemon file then resolves to its path
    // and size: "one\ntwo\n" is eight bytes.
    System.setProperty("niagara.daemon.user", "admin");
    System.setProperty("niagara.daemon.password", "Secret123");
    String platform = "ip:127.0.0.1|platform:" + daemon.getPort();
    assertEquals("!etc/log.txt 8 bytes", javax.baja.naming.BOrd.make(platform + "|file:!etc/log.txt").get().toString());
    assertThrows(javax.baja.naming.UnresolvedException.class, () -> javax.baja.naming.BOrd.make(platform + "|file:!etc/none.txt").get());
    com.tridium.platform.tcpip.dhcpd.BDhcpdHostSettings dhcpd = new com.tridium.platform.tcpip.dhcpd.BDhcpdHostSettings();
    com.tridium.platform.tcpip.dhcpd.DhcpdUtil.loadFromSession(dhcpd, (BDaemonSession)javax.baja.naming.BOrd.make(platform).get());
    assertEquals(javax.baja.sys.BBoolean.TRUE, dhcpd.getAdapters().get("lo"));
    assertEquals(1, java.util.Arrays.stream(dhcpd.getAdapters().getPropertiesArray()).filter(p -> dhcpd.getAdapters().get(p) == javax.baja.sys.BBoolean.TRUE).count());
    System.clearProperty("niagara.daemon.user");
  }

  @Test
  void platformOrdWithAWrongPasswordPrintsTheLoginFailure() throws Exception
  {
    // A second daemon on its own port, so the ord resolves against a host and port that no earlier
    // test has logged into.
    DaemonStandIn other = new DaemonStandIn(0, dir.toFile(), "admin", "Secret123");
    System.setProperty("niagara.daemon.user", "admin");
    System.setProperty("niagara.daemon.password", "wrong");
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    // The finally block closes the extra daemon and clears both properties even if the command
    // throws, so later tests do not inherit the wrong password.
    try { com.tridium.sys.Boot.command("resolve ip:127.0.0.1|platform:" + other.getPort(), new java.io.PrintStream(out, true)); }
    finally { other.close(); System.clearProperty("niagara.daemon.user"); System.clearProperty("niagara.daemon.password"); }
    assertEquals("error: Cannot open platform:" + other.getPort() + " on 127.0.0.1: Invalid user name or password", out.toString().trim());
  }

  @Test
  void statusReportedToTheLocalDaemon() throws Exception
  {
    // These properties point the local session at the shared daemon. resetLocalSession runs before
    // the report to drop any session made with older settings, and again afterwards so that no
    // session is left for other tests.
    System.setProperty("niagara.daemon.port", String.valueOf(daemon.getPort()));
    System.setProperty("niagara.daemon.user", "admin");
    System.setProperty("niagara.daemon.password", "Secret123");
    LocalSessionUtil.resetLocalSession();
    new BPlatform().reportSummaryFields(new String[] { "station" }, new String[] { "demo" });
    assertEquals("demo", daemon.status.get("station"));
    LocalSessionUtil.resetLocalSession();
  }
}
