/*
 * Boots a temporary copy of station/station.txt through Boot.boot, sends newline-separated shell
 * lines to Boot.command and checks the captured UTF-8 output: listings, get and set, save
 * rewriting the copy and surviving a reboot, action argument errors and struct property decoding.
 */
package com.tridium.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StationStartTest
{
  @TempDir Path dir;

  private String run(String commands) throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(bytes, true, "UTF-8");
    for (String line : commands.split("\n")) Boot.command(line, out);
    return bytes.toString("UTF-8");
  }

  /** Boots a copy of the project's station file. */
  private File bootCopy() throws Exception
  {
    File file = dir.resolve("station.txt").toFile();
    Files.copy(new File("station/station.txt").toPath(), file.toPath());
    Boot.boot(file);
    return file;
  }

  @Test
  void stationStartsAndShellListsGetsSetsAndInvokes() throws Exception
  {
    File file = bootCopy();

    String out = run("ls /Folder\nget /Folder setpoint\nset /Folder setpoint 23.5\ninvoke / save\nls /Nope\nls /");
    assertTrue(out.contains("setpoint (property) baja:Double = 21.5"), out);
    assertTrue(out.contains("23.5\nok\n"), out);
    assertTrue(out.contains("error: No slot \"Nope\""), out);
    assertTrue(out.contains("Services (property) baja:ServiceContainer"), out);
    // the save action wrote the changed value back to the station file
    assertTrue(Files.readString(file.toPath()).contains("/Folder/setpoint baja:Double 23.5"));

    Boot.boot(file);
    assertEquals("23.5\n", run("get /Folder setpoint"));
  }

  @Test
  void anActionGivenNoArgumentItTakesDoesNotRun() throws Exception
  {
    bootCopy();
    String out = run("invoke /Drivers/DemoNetwork/Ahu1/ZoneTempSp override\ninvoke /Drivers/DemoNetwork/Ahu1/ZoneTempSp set 30\n"
      + "invoke /Drivers/DemoNetwork/Ahu1/ZoneTempSp set\nget /Drivers/DemoNetwork/Ahu1/ZoneTempSp/out value\nget /Drivers/DemoNetwork/Ahu1/ZoneTempSp/fallback value");
    assertEquals("error: missing argument: baja:Double\nok\nerror: missing argument: baja:Double\n21.5\n30.0\n", out);
  }

  @Test
  void settingAStructPropertyDecodesItsPropertiesOrPrintsAnError() throws Exception
  {
    bootCopy();
    String out = run("set /Drivers/DemoNetwork/Ahu1/ZoneTempSp fallback value=30 status=fault\nset /Drivers/DemoNetwork/Ahu1/ZoneTempSp fallback 31\n"
      + "get /Drivers/DemoNetwork/Ahu1/ZoneTempSp/fallback value\nget /Drivers/DemoNetwork/Ahu1/ZoneTempSp/fallback status");
    assertTrue(out.startsWith("baja:StatusNumeric slot:/Drivers/DemoNetwork/Ahu1/ZoneTempSp/fallback\nerror: "), out);
    assertTrue(out.endsWith("\n30.0\nfault\n"), out);
  }
}
