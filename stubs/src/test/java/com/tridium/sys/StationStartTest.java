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

  @Test
  void stationStartsAndShellListsGetsSetsAndInvokes() throws Exception
  {
    File file = dir.resolve("station.txt").toFile();
    Files.copy(new File("station/station.txt").toPath(), file.toPath());
    Boot.boot(file);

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
}
