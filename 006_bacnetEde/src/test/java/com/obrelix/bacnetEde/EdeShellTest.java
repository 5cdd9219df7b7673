/*
 * Drives the EDE configuration editor through shell commands on a station booted under a temporary
 * niagara.home, then checks the Ede/configs.csv text left after apply and quit. Each test calls
 * edit, which seeds configs.csv with the Plant row plus any others, opens one configuration by its
 * tool ord, runs one act and returns the file.
 */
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
  /**
   * The file holds one configuration per line, with fields split by '>': the name, the EDE, states
   * and units file ords, the delimiter ; and the device instance 1001.
   */
  static final String PLANT = "Plant>file:!ede/plant.csv>file:!ede/states.csv>file:!ede/units.csv>;>1001\n";

  @Test
  void editedConfigIsWrittenBackAtQuit() throws Exception
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // Field 4 is the delimiter, so typing , into it turns ;> into ,> in the saved row.
    assertEquals("Plant>file:!ede/plant.csv>file:!ede/states.csv>file:!ede/units.csv>,>1001\n", edit(b, "", "Plant", "type 4 ,"));
    assertTrue(b.toString().contains("agent: bacnetEDE:EdeConfigFE"), b.toString());
  }

  @Test
  void aNameTypedThatIsTakenGetsANumberWhenTheFieldIsLeft() throws Exception
  {
    String boiler = ">file:!ede/b.csv>file:!ede/states.csv>file:!ede/units.csv>;>1002\n";
    // Renaming Boiler to the taken name Plant saves it as Plant(1), after the unchanged Plant row.
    assertEquals(PLANT + "Plant(1)" + boiler, edit(new ByteArrayOutputStream(), "Boiler" + boiler, "Boiler", "type 0 Plant"));
  }

  @Test
  void aRowThatCannotBeReadLeavesTheRowsAfterIt() throws Exception
  {
    String boiler = "Boiler>file:!ede/b.csv>file:!ede/states.csv>file:!ede/units.csv>";
    // The Old row's device instance, none, cannot be read; the Boiler row after it must still be
    // saved with its new delimiter.
    String saved = edit(new ByteArrayOutputStream(), "Old>file:!ede/old.csv>file:!ede/states.csv>file:!ede/units.csv>;>none\n" + boiler + ";>1002\n", "Boiler", "type 4 ,");
    assertTrue(saved.contains(boiler + ",>1002\n"), saved);
  }

  /** Opens the editor of the named configuration of Plant and the others, runs the act, applies and quits: the configurations written back. */
  static String edit(ByteArrayOutputStream b, String others, String name, String act) throws Exception
  {
    PrintStream out = new PrintStream(b, true);
    Boot.command("quit", out); // tool services of an earlier Workbench stop
    Path home = Files.createTempDirectory("edeShell");
    String old = System.getProperty("niagara.home");
    System.setProperty("niagara.home", home.toString());
    Files.createDirectories(home.resolve("Ede"));
    Files.writeString(home.resolve("Ede/configs.csv"), PLANT + others);
    Path file = home.resolve("station.txt");
    Files.writeString(file, "/ baja:Station stationName=edeShell\n/Services baja:ServiceContainer\n");
    BStation station = Boot.boot(file.toFile());
    try
    {
      // The tool ord picks the configuration by its slot name under the EDE service.
      Boot.command("view tool:bacnetEDE:WbEdeService|slot:/" + name, out);
      Boot.command(act, out);
      Boot.command("apply", out);
      assertFalse(Boot.command("quit", out));
      return Files.readString(home.resolve("Ede/configs.csv"));
    }
    finally
    {
      station.stop();
      Sys.setStation(null, false);
      if (old == null) System.clearProperty("niagara.home"); else System.setProperty("niagara.home", old);
    }
  }
}
