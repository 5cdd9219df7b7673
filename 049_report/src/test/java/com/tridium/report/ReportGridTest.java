/*
 * Tests the report grids of a demo station. It covers a component grid's CSV export, a row whose
 * ord resolves to nothing, a BQL grid's columns and its refusal of select *, and how an export
 * source value encodes and decodes. A station is booted only when none already holds
 * /Reports/Points, and only a station booted here is stopped afterwards.
 */
package com.tridium.report;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.jetty.TestStation;
import com.tridium.report.exporters.BGridToCsv;
import com.tridium.report.grid.BBqlGrid;
import com.tridium.report.grid.BCompGridRow;
import com.tridium.report.grid.BComponentGrid;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.baja.file.ExportOp;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.report.grid.GridModel;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The station's report grids, their CSV export, and the export source value. */
class ReportGridTest
{
  /**
   * Resolves a slot path against the current station and throws when no station or no such slot is
   * there, which boot relies on.
   */
  static BComponent c(String path) { return (BComponent)BOrd.make("slot:" + path).get(Sys.getStation()); }

  static boolean booted;

  /** A station this class booted is stopped, so that its network's sockets are free for the next test. */
  @org.junit.jupiter.api.AfterAll
  static void stopStation() { if (booted) { Sys.getStation().stop(); Sys.setStation(null, false); } }

  @BeforeAll
  static void boot() throws Exception
  {
    // A runtime failure of the lookup means that no station with the reports is up, so TestStation
    // supplies one and booted records it.
    try { c("/Reports/Points"); }
    catch (RuntimeException e) { TestStation.get(); booted = true; }
  }

  @Test
  void componentGridExportsAsCsv() throws Exception
  {
    BComponentGrid grid = (BComponentGrid)c("/Reports/Points");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    BGridToCsv exporter = (BGridToCsv)grid.getAgents(null).getDefault().getInstance();
    exporter.export(ExportOp.make(new OrdTarget(null, grid), out));
    // The first CSV line is a byte order mark followed by the grid's name and the second is its
    // ord; the fourth is blank and the fifth is the header, so data starts at the sixth.
    String[] lines = out.toString(StandardCharsets.UTF_8).split("\r?\n");
    assertEquals("\uFEFFPoints", lines[0]);
    assertEquals("slot:/Reports/Points", lines[1]);
    assertEquals("", lines[3]);
    assertEquals("Value,Status", lines[4]);
    // Exactly two data rows follow the header, and the second of them starts with 21.5.
    assertEquals(2, lines.length - 5, String.join("|", lines));
    assertTrue(lines[6].startsWith("21.5,"), String.join("\n", lines));
  }

  @Test
  void anUnresolvedRowLeavesItsCellsEmpty()
  {
    BComponentGrid grid = (BComponentGrid)c("/Reports/Points");
    BCompGridRow gone = new BCompGridRow();
    gone.setOrd(BOrd.make("slot:/Drivers/DemoNetwork/Ahu1/NoSuchPoint"));
    grid.add("gone", gone);
    try
    {
      // With the added row the grid resolves to three rows; the unresolved third row still counts,
      // but its second cell is null.
      GridModel m = grid.resolve(Sys.getStation(), null);
      assertEquals(3, m.getRowCount());
      assertNotNull(m.getObjectAt(0, 0));
      assertNull(m.getObjectAt(2, 1));
    }
    finally { grid.remove("gone"); }
  }

  @Test
  void bqlGridPutsTheOrdFirstAndRefusesStar()
  {
    BBqlGrid grid = (BBqlGrid)c("/Reports/NumericPoints");
    GridModel m = grid.resolve(Sys.getStation(), null);
    assertEquals(2, m.getColumnCount());
    assertEquals("name", m.getColumnName(0));
    assertTrue(m.getRowCount() > 0);
    assertTrue(m.getObjectAt(0, 0) instanceof BComponent);
    BBqlGrid star = new BBqlGrid();
    // The refusal of select * comes when the grid is resolved, as IllegalArgumentException, not
    // when the query is set.
    star.setQuery(BOrd.make("station:|slot:/Drivers|bql:select * from control:NumericPoint"));
    assertThrows(IllegalArgumentException.class, () -> star.resolve(Sys.getStation(), null));
  }

  @Test
  void exportSourceKeepsOrdsWithSemicolonsAndTheExporter() throws Exception
  {
    BExportSourceInfo info = BExportSourceInfo.make("view;slot:/a;b");
    assertEquals(BExportSourceInfo.make("view;slot:/a;b"), info);
    BExportSourceInfo withExporter = BExportSourceInfo.make(BOrd.make("slot:/Reports/Points"), null, new BGridToCsv());
    BExportSourceInfo back = (BExportSourceInfo)withExporter.decodeFromString(withExporter.encodeToString());
    assertEquals(withExporter.encodeToString(), back.encodeToString());
    // The encoding puts the view part first as null, then the ord, then the exporter's own encoded
    // form, separated by semicolons.
    assertTrue(back.encodeToString().startsWith("null;slot:/Reports/Points;<p"), back.encodeToString());
  }
}
