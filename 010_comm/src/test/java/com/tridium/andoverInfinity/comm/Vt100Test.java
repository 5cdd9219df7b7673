package com.tridium.andoverInfinity.comm;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.andoverInfinity.BInfinityNetwork;
import com.tridium.sys.Boot;

import java.io.File;
import java.nio.file.Files;

import javax.baja.naming.BOrd;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The VT100 screen of an Infinity network on a booted station. */
class Vt100Test
{
  static BStation station;
  static BInfinityNetwork net;

  @BeforeAll
  static void boot() throws Exception
  {
    File f = File.createTempFile("vt100", ".txt");
    f.deleteOnExit();
    Files.writeString(f.toPath(), String.join("\n", "/ baja:Station stationName=vt", "/Services baja:ServiceContainer", "/Drivers baja:Folder",
      "/Drivers/Inf andoverInfinity:InfinityNetwork", "/Drivers/Inf/networkDevice andoverInfinity:InfinityNetworkDevice userName=ann password=s3cret"));
    station = Boot.boot(f);
    net = (BInfinityNetwork)BOrd.make("station:|slot:/Drivers/Inf").get(station);
  }

  @AfterAll
  static void stop() { station.stop(); Sys.setStation(null, false); }

  static void send(BVt100 t, String s) { for (char c : s.toCharArray()) t.processByte(c); }

  @Test
  void bytesFillTheScreenAndMoveTheCursor()
  {
    BVt100 t = net.getVt100();
    send(t, "\u001b[1;1HHELLO\r\nWORLD");
    assertTrue(t.getFullLine(0).startsWith("HELLO"), t.getFullLine(0));
    assertTrue(t.getFullLine(1).trim().startsWith("WORLD"));
    assertEquals(1, t.getCursorLine());
    send(t, "\u001b[5;10HAB");
    assertEquals("AB", t.getFullLine(4).substring(9, 11));
    assertEquals(4, t.getCursorLine());
    send(t, "\u0007");
    assertTrue(t.isBell());
    assertEquals(BBoolean.TRUE, net.get("connected"));
  }

  @Test
  void loginRecoverySendsTheDeviceLogin()
  {
    assertEquals("ann\ts3cret\r", net.getVt100().getRecovery(10));
  }

  @Test
  void backupModeRecordsTheRawBytes()
  {
    BVt100 t = net.getVt100();
    t.initializeBackupBuffer();
    net.setBoolean(BInfinityNetwork.backupModeActive, true);
    send(t, "ab\r");
    net.setBoolean(BInfinityNetwork.backupModeActive, false);
    send(t, "c");
    assertArrayEquals("ab\r".getBytes(), t.getBackupBytes());
    assertTrue(t.isBackupmodeNewLine());
  }
}
