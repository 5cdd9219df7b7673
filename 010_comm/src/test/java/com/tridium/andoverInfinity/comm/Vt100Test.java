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

  static void box(char[][] f, int top, int left, int bottom, int right)
  {
    f[top][left] = 'l'; f[top][right] = 'k'; f[bottom][left] = 'm'; f[bottom][right] = 'j';
    for (int line = top + 1; line < bottom; line++) { f[line][left] = '|'; f[line][right] = '|'; }
  }

  @Test
  void buttonBesideAnotherButtonIsFoundInItsDialog()
  {
    BVt100 t = new BVt100();
    t.setNetwork(net);
    char[][] f = new char[24][80];
    String[] text = new String[24];
    java.util.Arrays.fill(text, "");
    for (char[] row : f) java.util.Arrays.fill(row, 'N');
    text[0] = "View Edit Connect Logout";
    box(f, 1, 0, 21, 79);
    text[1] = "  Command Window - main";
    java.util.Arrays.fill(f[1], 2, 23, 'B');
    box(f, 6, 20, 16, 60);
    text[6] = " ".repeat(30) + "View Summary";
    java.util.Arrays.fill(f[6], 30, 42, 'B');
    // two buttons on one line; the cursor is in the right one
    box(f, 12, 24, 14, 32);
    box(f, 12, 40, 14, 48);
    for (int line = 0; line < 24; line++) { t.setFormatLine(line, new String(f[line])); t.setContentLine(line, text[line]); }
    t.setPosition(new CursorPosition(13, 44));
    assertEquals(17, t.getMode());
  }
}
