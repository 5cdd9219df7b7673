package com.obrelix.bacnetEde;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.Test;

import com.tridium.sys.Boot;

/** The EDE configuration editor as the shell opens it by the tool ord, and the configurations written back at quit. */
class EdeShellTest
{
  @Test
  void editedConfigIsWrittenBackAtQuit() throws Exception
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(b, true);
    Boot.command("quit", out); // tool services of an earlier Workbench stop
    Path home = Files.createTempDirectory("edeShell");
    String old = System.getProperty("niagara.home");
    System.setProperty("niagara.home", home.toString());
    Files.createDirectories(home.resolve("Ede"));
    Files.writeString(home.resolve("Ede/configs.csv"), "Plant>file:!ede/plant.csv>file:!ede/states.csv>file:!ede/units.csv>;>1001\n");
    Path file = home.resolve("station.txt");
    Files.writeString(file, "/ baja:Station stationName=edeShell\n/Services baja:ServiceContainer\n");
    BStation station = Boot.boot(file.toFile());
    try
    {
      Boot.command("view tool:bacnetEDE:WbEdeService|slot:/Plant", out);
      Boot.command("type 4 ,", out);
      Boot.command("apply", out);
      assertFalse(Boot.command("quit", out));
      assertTrue(b.toString().contains("agent: bacnetEDE:EdeConfigFE"), b.toString());
      assertEquals("Plant>file:!ede/plant.csv>file:!ede/states.csv>file:!ede/units.csv>,>1001\n", Files.readString(home.resolve("Ede/configs.csv")));
    }
    finally
    {
      station.stop();
      Sys.setStation(null, false);
      if (old == null) System.clearProperty("niagara.home"); else System.setProperty("niagara.home", old);
    }
  }
}
