/*
 * Checks restartStation and reboot on a station booted from a three-line text file in a temporary
 * home. A restart must replace the PlatformServices container with a new one that is running, and
 * must save the station file first. A reboot must stop the station and save it again.
 */
package com.tridium.platform;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;

import org.junit.jupiter.api.Test;

import com.tridium.sys.Boot;

/** Restart and reboot of the system platform service, from the shell of a station of its own. */
class PlatformRestartTest
{
  @Test
  void restartStartsTheSavedStationAgainAndRebootBringsItDown() throws Exception
  {
    Path home = Files.createTempDirectory("restartHome");
    System.setProperty("niagara.home", home.toString());
    Path file = home.resolve("station.txt");
    Files.writeString(file, "/ baja:Station stationName=restart\n/Services baja:ServiceContainer\n/Services/Platform sys:PlatformHost\n");
    BStation station = Boot.boot(file.toFile());
    BComponent before = (BComponent)station.getServices().get("PlatformServices");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Commands run through Boot.command and print into the buffer, whose text then serves as the
    // failure message.
    Boot.command("invoke /Services/PlatformServices/SystemPlatformServiceLinux restartStation", new PrintStream(out, true));
    BComponent after = (BComponent)station.getServices().get("PlatformServices");
    assertNotSame(before, after, out.toString());
    assertTrue(station.isRunning() && after.isRunning());
    assertTrue(Files.readString(file).startsWith("# path type"), "saved before the stop");
    // Emptying the file means the last check can only pass if the reboot itself saved the station,
    // not the earlier restart.
    Files.writeString(file, "");
    Boot.command("invoke /Services/PlatformServices/SystemPlatformServiceLinux reboot", new PrintStream(out, true));
    assertFalse(out.toString().contains("error"), out.toString());
    assertFalse(station.isRunning());
    assertTrue(Files.readString(file).contains("stationName=restart"), "saved as it goes down");
  }
}
