package com.tridium.obix.driver;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.tridium.obix.driver.history.BObixHistoryImport;
import com.tridium.sys.Boot;
import com.tridium.testng.TestUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.obix.ObixServer;

/** The history import's execute, invoked as the shell invokes it, from a station booted for each test. */
class HistoryImportStationTest
{
  ObixServer server;
  /**
   * Stays null unless a test creates the front, so stop closes it only when it was set.
   */
  HttpServer front;
  BStation station;

  @BeforeEach
  void serve() throws Exception
  {
    Path dir = Files.createTempDirectory("obix");
    Files.writeString(dir.resolve("points.txt"), "temp=21.5\n");
    Files.createDirectories(dir.resolve("histories"));
    Files.writeString(dir.resolve("histories/h1.csv"), "2026-01-05T10:00:00Z,20.0\n");
    server = new ObixServer(0, dir);
  }

  @AfterEach
  void stop()
  {
    server.stop();
    if (front != null) front.stop(0);
  }

  BObixHistoryImport boot(int port) throws Exception
  {
    File f = File.createTempFile("obix", ".txt");
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=obix", "/Services baja:ServiceContainer", "/Services/HistoryService history:HistoryService",
      "/Drivers baja:Folder", "/Drivers/Obix obixDriver:ObixNetwork",
      "/Drivers/Obix/r2 obixDriver:R2ObixClient lobby=http://127.0.0.1:" + port + "/obix/",
      "/Drivers/Obix/r2/points/temp control:NumericPoint",
      "/Drivers/Obix/r2/points/temp/proxyExt obixDriver:ObixProxyExt href=/obix/points/temp/",
      "/Drivers/Obix/r2/histories/h1 obixDriver:ObixHistoryImport href=/obix/histories/h1 historyId=^h1", ""));
    station = Boot.boot(f);
    // Walks Drivers, Obix, r2, histories and h1 slot by slot to the import created from the
    // layout's last line.
    return (BObixHistoryImport)((BComponent)station.get("Drivers")).get("Obix").asComponent().get("r2").asComponent().get("histories").asComponent().get("h1");
  }

  boolean imported()
  {
    // A null result and any runtime exception while resolving both count as not imported.
    try { return BOrd.make("history:^h1").get(station) != null; }
    catch (RuntimeException e) { return false; }
  }

  /**
   * Invokes the execute action with no argument and no context, as the shell does, rather than
   * calling execute directly.
   */
  static void execute(BObixHistoryImport h1) { h1.invoke(h1.getAction("execute"), null, null); }

  @Test
  void aDisabledImportImportsNothingUntilItIsEnabledAgain() throws Exception
  {
    // A server of the vendor the licence check lets through: the stand-in's answers with a Tridium about.
    front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    front.createContext("/obix/", x -> {
      byte[] b;
      if (x.getRequestURI().getPath().equals("/obix/about/"))
        b = "<obj href=\"/obix/about/\"><str name=\"vendorName\" val=\"Tridium\"/></obj>".getBytes(StandardCharsets.UTF_8);
      else
      {
        HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:" + server.getPort() + x.getRequestURI()).openConnection();
        c.setRequestMethod(x.getRequestMethod());
        byte[] in = x.getRequestBody().readAllBytes();
        if (in.length > 0) { c.setDoOutput(true); c.getOutputStream().write(in); }
        try (InputStream s = c.getInputStream()) { b = s.readAllBytes(); }
      }
      // Answers 200 with the full body length for both the local about and relayed answers.
      x.sendResponseHeaders(200, b.length);
      x.getResponseBody().write(b);
      x.close();
    });
    front.start();
    BObixHistoryImport h1 = boot(front.getAddress().getPort());
    h1.setEnabled(false);
    execute(h1);
    // A fixed wait, since a disabled import leaves no change to poll for; a lastAttempt that is
    // still null shows the execute started no attempt.
    Thread.sleep(500);
    assertFalse(imported());
    assertTrue(((BAbsTime)h1.get("lastAttempt")).isNull());
    h1.setEnabled(true);
    execute(h1);
    // After re-enabling, the waitFor result is asserted, so the test fails if the history never
    // appears or a fault cause is left behind.
    assertTrue(TestUtil.waitFor(this::imported, 50, 5));
    assertEquals("", h1.getFaultCause());
  }

  @Test
  void anExecuteAtOnceAfterTheStartAgainstAnotherVendorEndsNotLicensed() throws Exception
  {
    BObixHistoryImport h1 = boot(server.getPort());
    execute(h1);
    assertTrue(TestUtil.waitFor(() -> h1.getFaultCause().startsWith("Not licensed"), 50, 5));
    // After the fault shows, a short wait confirms that no import finished later and that
    // lastSuccess is still null.
    Thread.sleep(300);
    assertFalse(imported());
    assertTrue(((BAbsTime)h1.get("lastSuccess")).isNull());
  }
}
