/*
 * Boots a small station from a text file and drives the smart table view and the image editor
 * directly, using hand-built ops and form maps. The export helper posts the table's export event
 * against /Table and returns the HTML answer. The download helper pulls the export: ord from the
 * answer's link, resolves it, then takes the held file and decodes it as UTF-8. The tests cover
 * the shell view, the export dialog, CSV quoting, row ranges, a bad exporter index and the image
 * editor's browse dialog.
 */
package com.tridium.smartTableHx;

import static org.junit.jupiter.api.Assertions.*;
import static com.tridium.jetty.TestStation.shell;

import com.tridium.smartTableHx.export.BExportFileScheme;
import com.tridium.smartTableHx.export.BExportFileWrapper;
import com.tridium.smartTableHx.export.BHxImageFE;
import com.tridium.sys.Boot;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.gx.BImage;
import javax.baja.hx.HxOp;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SmartTableHxTest
{
  static BStation station;

  @BeforeAll
  static void boot() throws Exception
  {
    File f = File.createTempFile("smarttable", ".txt");
    // /Table holds three string slots: a is plain, b holds say "hi" with quotes, and c holds x, y
    // with a comma. So the CSV must quote b and c.
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=st", "/Services baja:ServiceContainer", "/Table baja:Folder",
      "/Table/a baja:String plain", "/Table/b baja:String \"say \\\"hi\\\"\"", "/Table/c baja:String \"x, y\"", ""));
    station = Boot.boot(f);
  }

  @AfterAll
  static void stop()
  {
    station.stop();
    // Clears the global station so that later test classes can boot their own.
    Sys.setStation(null, false);
  }

  /** Posts the export command of the table view with the form; returns the page's answer. */
  static String export(Map<String, String> form) throws Exception
  {
    BHxSmartTableView view = new BHxSmartTableView();
    StringWriter out = new StringWriter();
    HxOp op = new HxOp(null, new OrdTarget(null, BOrd.make("station:|slot:/Table").resolve().get(), null), form, out, null);
    // The export command is looked up by its event name and handled as a post of the form.
    view.getEvent("BHxSmartTableView.0").handle(op);
    op.getHtmlWriter().flush();
    return out.toString();
  }

  /** The CSV the download link of the answer names. */
  static String download(String answer)
  {
    Matcher m = Pattern.compile("href='/ord\\?(export:[^']+)'").matcher(answer);
    assertTrue(m.find(), answer);
    // Resolving before taking checks that the scheme serves the file. take then removes it, so
    // each link is read once here.
    assertTrue(BOrd.make(m.group(1)).resolve().get() instanceof BExportFileWrapper);
    return new String(BExportFileScheme.take(m.group(1)).getBytes(), StandardCharsets.UTF_8);
  }

  @Test
  void shellOpensTheTableViewOfAFolder()
  {
    String html = shell("view /Table");
    assertTrue(html.startsWith("agent: smartTableHx:HxSmartTableView"), html);
    // Slot a is written as a row with its name as the id, followed by its display name, type and
    // value.
    assertTrue(html.contains("<tr id='a'><td>a</td><td>baja:String</td><td>plain</td></tr>"), html);
    assertTrue(html.contains(">Export</button>"), html);
  }

  @Test
  void exportWithoutSubmitOpensTheDialogOfTheFields() throws Exception
  {
    String html = export(new HashMap<>());
    assertTrue(html.contains("name='fields.fileName.value'"), html);
    assertTrue(html.contains("document.getElementById('fields.fileType.value')"), html);
  }

  @Test
  void submittedExportOfAllRowsIsCsvQuotedWhereNeeded() throws Exception
  {
    Map<String, String> form = new HashMap<>();
    form.put("dialogSubmit", "true");
    form.put("fields.fileName.value", "rows");
    String answer = export(form);
    assertTrue(answer.contains("download='rows.csv'"), answer);
    // Quotes are doubled inside a quoted field, so say "hi" becomes "say ""hi""". x, y is quoted
    // for its comma, and a stays bare.
    assertEquals("Name,Type,Value\na,baja:String,plain\nb,baja:String,\"say \"\"hi\"\"\"\nc,baja:String,\"x, y\"\n", download(answer));
  }

  @Test
  void singlePageAndSelectionExportOnlyTheirRows() throws Exception
  {
    Map<String, String> form = new HashMap<>();
    form.put("dialogSubmit", "true");
    form.put("fields.range.value", "singlePage");
    form.put("page", "2");
    form.put("pageSize", "2");
    // Page 2 of size 2 over rows a, b, c: rows are fetched up to 2*2 = 4. Page index 1 then starts
    // at row 2, which leaves only c.
    assertEquals("Name,Type,Value\nc,baja:String,\"x, y\"\n", download(export(form)));
    form.put("fields.range.value", "currentSelection");
    // Row ids separated by |, so only rows a and c are exported.
    form.put("selectionList", "a|c");
    assertEquals("Name,Type,Value\na,baja:String,plain\nc,baja:String,\"x, y\"\n", download(export(form)));
  }

  @Test
  void unknownExporterOpensTheErrorDialog() throws Exception
  {
    Map<String, String> form = new HashMap<>();
    form.put("dialogSubmit", "true");
    // Index 7 is past the registered exporters, so the error dialog shows getExporter's message.
    form.put("fields.fileType.value", "7");
    assertTrue(export(form).contains("<div class='hx-error'>No exporter 7"), "error dialog");
  }

  @Test
  void imageEditorWritesNoImageAndSavesThePostedOne() throws Exception
  {
    StringWriter out = new StringWriter();
    Map<String, String> form = new HashMap<>();
    form.put("image", "module://icons/x16/open.png");
    HxOp op = new HxOp(null, new OrdTarget(null, null, null), form, out, null);
    BHxImageFE.INSTANCE.write(op);
    op.getHtmlWriter().flush();
    // With a null target, the editor writes the text null as the field value, and save decodes the
    // posted image ord.
    assertTrue(out.toString().contains("name='image' id='image' value='null'"), out.toString());
    assertEquals(BImage.make("module://icons/x16/open.png"), BHxImageFE.INSTANCE.save(op));
  }

  @Test
  void browseDialogListsTheImagesOfTheLocationTheEditorWrote() throws Exception
  {
    File dir = Files.createTempDirectory("stPics").toFile();
    Files.write(new File(dir, "logo.png").toPath(), new byte[0]);
    String page = browse(dir, dir);
    assertTrue(page.contains("<option value='file:" + dir.getPath() + "/logo.png' >logo.png</option>"), page);
    // The folder's logo.png appears as a file: ord option in the list named picture, which has
    // size 5.
    assertTrue(page.contains("name='picture' id='picture'  size='5' "), page);
  }

  @Test
  void browseDialogListsNoFolderOutsideTheConfiguredOne() throws Exception
  {
    File dir = Files.createTempDirectory("stPics").toFile();
    File other = Files.createTempDirectory("stOther").toFile();
    Files.write(new File(other, "notes.txt").toPath(), new byte[0]);
    String page = browse(other, dir);
    assertFalse(page.contains("notes.txt"), page);
    // The posted folder is not the configured one, so its file is not listed, but the blank icon
    // option is still offered.
    assertTrue(page.contains("<option value='module://icons/x16/blank.png' "), page);
  }

  /** The page of the image editor's browse dialog for the posted folder, with the configured folder in the op's facets. */
  static String browse(File posted, File configured) throws Exception
  {
    StringWriter out = new StringWriter();
    Map<String, String> form = new HashMap<>();
    form.put("image", "null");
    form.put("imageLocation", "file:" + posted.getPath());
    HxOp op = new HxOp(null, new OrdTarget(null, null, null), form, out, null);
    // The configured folder comes from the op's facets. The posted imageLocation is the folder the
    // editor is asked to browse.
    op.setFacets(BFacets.make("imageLocation", "file:" + configured.getPath()));
    BHxImageFE.INSTANCE.getEvent("BHxImageFE.0").handle(op);
    op.getHtmlWriter().flush();
    return out.toString();
  }
}
