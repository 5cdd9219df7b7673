package com.tridium.obix.driver;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.obix.driver.alarm.BObixAlarmDeviceExt;
import com.tridium.obix.driver.history.BObixHistoryImport;
import com.tridium.obix.driver.point.BObixPointDeviceExt;
import com.tridium.obix.driver.point.BObixProxyExt;
import com.tridium.sys.Boot;
import com.tridium.testng.TestUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.sys.BDouble;
import javax.baja.control.BControlPoint;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.obix.driver.BObixClient;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.obix.ObixServer;

/** The client's jobs from a booted station, against the oBIX server stand-in on loopback. */
class ObixStationTest
{
  static ObixServer server;
  static Path dir;
  static BStation station;
  static BObixClient client;

  @BeforeAll
  static void boot() throws Exception
  {
    dir = Files.createTempDirectory("obix");
    // fan has no point in the station and is seen only by discovery; temp backs a read-only point
    // and sp a writable one.
    Files.writeString(dir.resolve("points.txt"), "temp=21.5\nfan=false\nsp=20.0\n");
    Files.writeString(dir.resolve("alarms.txt"), "2026-01-05T10:00:00Z;high temp\n");
    Files.createDirectories(dir.resolve("histories"));
    Files.writeString(dir.resolve("histories/h1.csv"), "2026-01-05T10:00:00Z,20.0\n");
    server = new ObixServer(0, dir);
    File f = File.createTempFile("obix", ".txt");
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=obix", "/Services baja:ServiceContainer", "/Services/HistoryService history:HistoryService", "/Services/AlarmService alarm:AlarmService",
      "/Drivers baja:Folder", "/Drivers/Obix obixDriver:ObixNetwork",
      "/Drivers/Obix/r2 obixDriver:R2ObixClient lobby=http://127.0.0.1:" + server.getPort() + "/obix/",
      "/Drivers/Obix/r2/points/temp control:NumericPoint",
      "/Drivers/Obix/r2/points/temp/proxyExt obixDriver:ObixProxyExt href=/obix/points/temp/",
      "/Drivers/Obix/r2/points/sp control:NumericWritable",
      "/Drivers/Obix/r2/points/sp/proxyExt obixDriver:ObixProxyExt href=/obix/points/sp/",
      "/Drivers/Obix/r2/points/bad control:NumericPoint",
      "/Drivers/Obix/r2/points/bad/proxyExt obixDriver:ObixProxyExt href=/obix/points/nope/",
      "/Drivers/Obix/r2/alarms/feed obixDriver:R2AlarmImport href=/obix/alarms/",
      "/Drivers/Obix/r2/histories/h1 obixDriver:ObixHistoryImport href=/obix/histories/h1 historyId=^h1", ""));
    station = Boot.boot(f);
    client = (BObixClient)((BComponent)station.get("Drivers")).get("Obix").asComponent().get("r2");
    client.doPing();
  }

  @AfterAll
  static void stop() { server.stop(); }

  static void await(BooleanSupplier c) throws Exception
  {
    assertTrue(TestUtil.waitFor(c, 50, 5));
  }

  static String read(String file)
  {
    // A missing or unreadable file reads as empty, so a polled contains check stays false instead
    // of throwing.
    try { return Files.readString(dir.resolve(file)); } catch (java.io.IOException e) { return ""; }
  }

  static double temp()
  {
    BControlPoint p = (BControlPoint)client.getPoints().get("temp");
    return ((BStatusNumeric)p.getStatusValue()).getValue();
  }

  @Test
  void pointFollowsTheServerThroughTheWatchAndABadHrefFaultsOnlyItsPoint() throws Exception
  {
    // Waits for the first value to arrive, then checks that temp is subscribed through the watch
    // while bad never reached subscribed.
    await(() -> temp() == 21.5);
    assertTrue(((BObixProxyExt)((BControlPoint)client.getPoints().get("temp")).getProxyExt()).getSubscription().isSubscribed());
    BObixProxyExt bad = (BObixProxyExt)((BControlPoint)client.getPoints().get("bad")).getProxyExt();
    assertFalse(bad.getSubscription().isSubscribed());
    // Rewriting the file changes the server's value, and the point must follow it with no action
    // from the test.
    Files.writeString(dir.resolve("points.txt"), "temp=30.0\nfan=false\nsp=20.0\n");
    await(() -> temp() == 30.0);
  }

  static BAlarmService alarms() { return (BAlarmService)((BComponent)station.get("Services")).get("AlarmService"); }

  @Test
  void alarmFeedIsImported() throws Exception
  {
    await(() -> alarms().getAlarms().length == 1);
    // The imported record keeps the server's alarm href as its href facet.
    assertEquals("/obix/alarms/a1/", alarms().getAlarms()[0].getAlarmFacet("href").toString());
    // Appending keeps the first alarm, so the import must add exactly one record, after the first.
    Files.writeString(dir.resolve("alarms.txt"), "2026-01-05T10:05:00Z;low temp\n", StandardOpenOption.APPEND);
    await(() -> alarms().getAlarms().length == 2);
    assertEquals("low temp", alarms().getAlarms()[1].getAlarmFacet("msgText").toString());
    BAlarmRecord rec = alarms().getAlarms()[0];
    // Acknowledging through the alarm service must keep the user that was set on the record.
    rec.setUser("operator");
    alarms().ackAlarm(rec);
    assertTrue(alarms().getAlarms()[0].isAcknowledged());
    assertEquals("operator", alarms().getAlarms()[0].getUser());
  }

  @Test
  void pointDiscoveryWalksTheLobby() throws Exception
  {
    // The action returns the ord of the submitted job, which is resolved against the station to
    // reach the job.
    BOrd ord = (BOrd)client.getPoints().invoke(BObixPointDeviceExt.submitPointDiscoveryJob, null);
    BJob job = (BJob)ord.resolve(station).get();
    await(() -> job.getJobState() == BJobState.success);
    // Each discovered point is a job slot named after the point, holding its href relative to the
    // client.
    assertEquals("/obix/points/temp/", job.get("temp").toString());
    assertEquals("/obix/points/fan/", job.get("fan").toString());
  }

  @Test
  void alarmDiscoveryKeepsAnObjectWhoseChildNameIsNoSlotName() throws Exception
  {
    // A history file name containing a space gives a child name that isn't a legal slot name, and
    // the walk must still log the histories object. The file is deleted in finally to restore the
    // shared directory.
    Path odd = Files.writeString(dir.resolve("histories/boiler room.csv"), "2026-01-05T10:00:00Z,20.0\n");
    try
    {
      BOrd ord = (BOrd)client.get("alarms").asComponent().invoke(BObixAlarmDeviceExt.submitAlarmDiscoveryJob, null);
      BJob job = (BJob)ord.resolve(station).get();
      // Waits for any complete state rather than success, since only the job log is checked.
      await(() -> job.getJobState().isComplete());
      assertTrue(String.join("\n", job.log().getItems()).contains("histories /obix/histories/"), String.join("\n", job.log().getItems()));
    }
    finally { Files.delete(odd); }
  }

  @Test
  void commandIsWrittenToTheServer() throws Exception
  {
    BControlPoint sp = (BControlPoint)client.getPoints().get("sp");
    sp.invoke(sp.getAction("set"), BDouble.make(23.5));
    await(() -> read("points.txt").contains("sp=23.5"));
  }

  @Test
  void foreignHistoryImportNeedsTheLicence() throws Exception
  {
    BObixHistoryImport imp = (BObixHistoryImport)client.get("histories").asComponent().get("h1");
    // The import reaches the licence fault by itself after boot; a direct execute afterwards must
    // leave that fault in place after a fixed wait.
    await(() -> imp.getFaultCause().startsWith("Not licensed"));
    imp.execute();
    Thread.sleep(300);
    assertTrue(imp.getFaultCause().startsWith("Not licensed"));
  }
}
