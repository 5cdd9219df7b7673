/*
 * Tests the hx field editors for dynamic time ranges and bajaux on a small station booted from a
 * temporary file. op gives each HxOp a base that targets the shared Workbench editor wbFe, so
 * events on BHxDynamicTimeRangeFE write their range into wbFe, which the tests then read. Output
 * goes to a StringWriter and is checked for HTML or script fragments.
 */
package com.tridium.hx.fieldeditors;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.bql.util.BDynamicTimeRangeType;
import com.tridium.sys.Boot;
import com.tridium.workbench.fieldeditors.BDynamicTimeRangeFE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.baja.hx.HxOp;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HxFieldEditorsTest
{
  /**
   * Booted once before all tests and stopped after them.
   */
  static BStation station;
  /**
   * The target of every op's base, shared by all tests; its range and modified state carry over
   * between tests.
   */
  static BDynamicTimeRangeFE wbFe = new BDynamicTimeRangeFE();

  @BeforeAll
  static void boot() throws Exception
  {
    File f = File.createTempFile("hxfe", ".txt");
    // Four station lines: the root named hx, a service container, a folder, and a dynamic time
    // range of lastWeek at /Folder/range.
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=hx", "/Services baja:ServiceContainer", "/Folder baja:Folder",
      "/Folder/range bql:DynamicTimeRange lastWeek", ""));
    station = Boot.boot(f);
  }

  @AfterAll
  static void stop()
  {
    station.stop();
    // Removes the station from Sys once it has stopped.
    Sys.setStation(null, false);
  }

  /** A step of the editor on the value, with the posted form; its base leads to the Workbench editor it stands for. */
  static HxOp op(BObject value, Map<String, String> form, StringWriter out)
  {
    // The base op targets wbFe and writes into a StringWriter no test reads. The returned op
    // targets the value, carries the form and writes to out.
    HxOp wb = new HxOp(null, new OrdTarget(null, wbFe, null), null, new StringWriter(), new OrdTarget(null, wbFe, null));
    return new HxOp(null, new OrdTarget(null, value, null), form, out, wb);
  }

  @Test
  void stationShellWritesTheEditorOfTheRange()
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // The shell's view command renders the hx editor for the range into the stream.
    Boot.command("view /Folder/range hx:HxDynamicTimeRangeFE", new PrintStream(b, true));
    String html = b.toString();
    // The stored lastWeek range shows as the selected option, and the select is registered for
    // polling by its id.
    assertTrue(html.contains("<option value='lastWeek' selected='selected'>Last Week</option>"), html);
    assertTrue(html.contains("hx.addFormElementToPoll('timeRangeEditor');"));
  }

  @Test
  void savedFormGivesFixedOrRelativeRange() throws Exception
  {
    Map<String, String> form = new HashMap<>();
    // Choosing timeRange with rangeStart 1000 gives a fixed start of 1000 ms, and since no end is
    // posted, a null end.
    form.put("timeRangeEditor", "timeRange");
    form.put("rangeStart", "1000");
    BDynamicTimeRange r = (BDynamicTimeRange)BHxDynamicTimeRangeFE.INSTANCE.save(op(BDynamicTimeRange.DEFAULT, form, new StringWriter()));
    assertEquals(BAbsTime.make(1000), r.getFixedStartTime());
    assertTrue(r.getFixedEndTime().isNull());
    // The same form with a relative choice gives that range type, even though rangeStart is still
    // posted.
    form.put("timeRangeEditor", "yearToDate");
    r = (BDynamicTimeRange)BHxDynamicTimeRangeFE.INSTANCE.save(op(BDynamicTimeRange.DEFAULT, form, new StringWriter()));
    assertEquals(BDynamicTimeRangeType.yearToDate, r.getRangeType());
  }

  @Test
  void changeEventHidesFixedRangeAndLoadsWorkbenchEditor() throws Exception
  {
    Map<String, String> form = new HashMap<>();
    form.put("timeRangeEditor", "today");
    StringWriter out = new StringWriter();
    HxOp op = op(BDynamicTimeRange.DEFAULT, form, out);
    // Event 0 handles a change of the select. With today chosen it hides the fixed range text,
    // sets wbFe's range to today and marks wbFe modified.
    BHxDynamicTimeRangeFE.INSTANCE.getEvent("BHxDynamicTimeRangeFE.0").handle(op);
    // Flushing pushes anything the HtmlWriter holds into out before out is read.
    op.getHtmlWriter().flush();
    assertTrue(out.toString().contains("getElementById('timeRangeStr').style.display='none';"));
    assertEquals(BDynamicTimeRangeType.today, wbFe.getRange().getRangeType());
    assertTrue(wbFe.isModified());
  }

  @Test
  void rangeDialogOpensThenSubmittedTimesBecomeFixedRange() throws Exception
  {
    StringWriter out = new StringWriter();
    // Event 1 with no dialogSubmit writes the dialog, including its start time input.
    BHxDynamicTimeRangeFE.INSTANCE.getEvent("BHxDynamicTimeRangeFE.1").handle(op(BDynamicTimeRange.DEFAULT, new HashMap<>(), out));
    assertTrue(out.toString().contains("name='startRange.time'"), out.toString());
    assertTrue(out.toString().contains("Edit Time Range"));

    Map<String, String> form = new HashMap<>();
    form.put("dialogSubmit", "true");
    // On submit the start is fixed from the posted instant and the end is left null. The script
    // sets rangeStart to that instant's epoch milliseconds, and wbFe gets the same fixed start.
    form.put("startTimeNull", "fixed");
    form.put("startRange.time", "2026-01-02T03:04:05Z");
    form.put("endTimeNull", "null");
    out = new StringWriter();
    HxOp op = op(BDynamicTimeRange.DEFAULT, form, out);
    BHxDynamicTimeRangeFE.INSTANCE.getEvent("BHxDynamicTimeRangeFE.1").handle(op);
    op.getHtmlWriter().flush();
    long start = java.time.Instant.parse("2026-01-02T03:04:05Z").toEpochMilli();
    assertTrue(out.toString().contains("getElementById('rangeStart').value=" + start + ";"), out.toString());
    assertEquals(BAbsTime.make(start), wbFe.getRange().getFixedStartTime());

    // An unparsable time makes the output begin with an hx.error call.
    form.put("startRange.time", "not a time");
    out = new StringWriter();
    op = op(BDynamicTimeRange.DEFAULT, form, out);
    BHxDynamicTimeRangeFE.INSTANCE.getEvent("BHxDynamicTimeRangeFE.1").handle(op);
    op.getHtmlWriter().flush();
    assertTrue(out.toString().startsWith("hx.error("), out.toString());
  }

  @Test
  void bajauxEditorStartsTheWidgetOfTheFacetAndSavesPostedValue() throws Exception
  {
    BComponent folder = (BComponent)station.get("Folder");
    StringWriter out = new StringWriter();
    HxOp op = op(folder.get("range"), new HashMap<>(), out);
    // The slot and the uxFieldEditor facet name the widget the editor starts, and the script
    // builds it for the slot named range.
    op.setSlotInComponent(folder.getProperty("range"));
    op.setFacets(javax.baja.sys.BFacets.make("uxFieldEditor", "webEditors:DefaultSimpleEditor"));
    BHxBajauxFE.INSTANCE.write(op);
    op.getHtmlWriter().flush();
    assertTrue(out.toString().contains("container.buildFor("), out.toString());
    assertTrue(out.toString().contains("'range',"));

    Map<String, String> form = new HashMap<>();
    // The posted value is the range marshalled as BSON; save decodes it, here to lastYear.
    form.put("bajaux.value", com.tridium.box.json.BsonEncoderPlugin.marshal(BDynamicTimeRange.make(BDynamicTimeRangeType.lastYear)));
    BDynamicTimeRange r = (BDynamicTimeRange)BHxBajauxFE.INSTANCE.save(op(BDynamicTimeRange.DEFAULT, form, new StringWriter()));
    assertEquals(BDynamicTimeRangeType.lastYear, r.getRangeType());
  }
}
