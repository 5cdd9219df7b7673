/*
 * Runs the station shell's export command on grids defined in a booted station file and reads back
 * the CSV files written. The first test exports a component grid and a BQL grid. It also checks
 * that naming an agent the grid lacks prints an error and writes no file. The second test sets an
 * enum point and checks that its cell exports the enum's text. A BQL grid using select * reports
 * an error there and leaves no file.
 */
package com.tridium.report;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sys.Boot;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.Test;

/** The shell's export runs the grid's CSV exporter agent into a file (a component grid and a BQL grid). */
class ShellExportTest
{
  @Test
  void exportWritesTheGridAsCsv() throws Exception
  {
    Path dir = Files.createTempDirectory("export");
    Path file = dir.resolve("station.txt");
    // The station has one writable point with in8 at 21.5 and a component grid with one row on
    // that point. The grid's column reads slot:out with the %value% format. A BQL grid selects
    // name and displayName of the writable points.
    Files.writeString(file, String.join("\n", "/ baja:Station stationName=rep", "/Services baja:ServiceContainer",
      "/Pts baja:Folder", "/Pts/sp control:NumericWritable", "/Pts/sp/in8 baja:StatusNumeric value=21.5",
      "/Reports baja:Folder", "/Reports/Points report:ComponentGrid", "/Reports/Points/sp report:CompGridRow ord=slot:/Pts/sp",
      "/Reports/Points/value report:CompGridColumn title=Value ord=slot:out format=%value%",
      "/Reports/Names report:BqlGrid \"query=station:|slot:/Pts|bql:select name, displayName from control:NumericWritable\"", ""));
    BStation station = Boot.boot(file.toFile());
    try
    {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      // The second argument names the agent type that exports; the next command names baja:Folder,
      // which is not an agent of the grid.
      Boot.command("export /Reports/Points report:GridToCsv " + dir.resolve("points.csv"), new PrintStream(b, true));
      Boot.command("export /Reports/Points baja:Folder " + dir.resolve("no.csv"), new PrintStream(b, true));
      String csv = Files.readString(dir.resolve("points.csv"), StandardCharsets.UTF_8);
      assertTrue(csv.contains("slot:/Reports/Points"), csv);
      // Both line-ending styles are accepted, since this test does not fix the exporter's line
      // separator.
      assertTrue(csv.endsWith("Value\n21.5\n") || csv.endsWith("Value\r\n21.5\r\n"), csv);
      assertTrue(b.toString().contains("error: no agent baja:Folder on /Reports/Points"), b.toString());
      Boot.command("export /Reports/Names report:GridToCsv " + dir.resolve("names.csv"), new PrintStream(b, true));
      String names = Files.readString(dir.resolve("names.csv"), StandardCharsets.UTF_8);
      // The BQL grid's header is its selected columns, and its single row gives the point's name
      // and display name, both sp.
      assertTrue(names.endsWith("name,displayName\nsp,sp\n") || names.endsWith("name,displayName\r\nsp,sp\r\n"), names);
      assertFalse(Files.exists(dir.resolve("no.csv")));
    }
    finally { station.stop(); Sys.setStation(null, false); }
  }

  @Test
  void anEnumCellExportsItsTextAndARefusedExportLeavesNoFile() throws Exception
  {
    Path dir = Files.createTempDirectory("export");
    Path file = dir.resolve("station.txt");
    // The enum facets map off, heat and cool to 0, 1 and 2, so the value 1 set below should export
    // as heat.
    Files.writeString(file, String.join("\n", "/ baja:Station stationName=rep", "/Services baja:ServiceContainer", "/Pts baja:Folder",
      "/Pts/mode control:EnumWritable facets=range=baja:EnumRange=off=0,heat=1,cool=2", "/Reports baja:Folder",
      "/Reports/Modes report:ComponentGrid", "/Reports/Modes/mode report:CompGridRow ord=slot:/Pts/mode",
      "/Reports/Modes/value report:CompGridColumn title=Value ord=slot:out format=%value%",
      "/Reports/All report:BqlGrid \"query=station:|slot:/Pts|bql:select * from control:EnumWritable\"", ""));
    BStation station = Boot.boot(file.toFile());
    try
    {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      // Invoking set with 1 moves the point's out to the enum value 1 before the grid is exported.
      Boot.command("invoke /Pts/mode set 1", new PrintStream(b, true));
      Boot.command("export /Reports/Modes report:GridToCsv " + dir.resolve("modes.csv"), new PrintStream(b, true));
      // This grid's query uses select *, which grids refuse, so the export prints an error and
      // writes nothing.
      Boot.command("export /Reports/All report:GridToCsv " + dir.resolve("all.csv"), new PrintStream(b, true));
      assertTrue(Files.readString(dir.resolve("modes.csv"), StandardCharsets.UTF_8).replace("\r", "").endsWith("Value\nheat\n"));
      assertTrue(b.toString().contains("error: "), b.toString());
      assertFalse(Files.exists(dir.resolve("all.csv")));
    }
    finally { station.stop(); Sys.setStation(null, false); }
  }
}
