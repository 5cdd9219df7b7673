/*
 * Runs three host-side devkit jobs end to end and checks what they print or write: the doc parser
 * on a sample source file, the time zone import from a text table to XML, and the lexicon module
 * migrator driven by shell lines on a booted station. Printed output is caught by swapping
 * System.out, and files live under a per-test temporary folder. Each migrator test boots a station
 * holding a LexiconTool, points niagara.home at that folder and then feeds view and command lines
 * through Boot.command.
 */
package com.tridium.devkit;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.devkit.bajadoc.JavaParser;
import com.tridium.devkit.util.ImportR2Timezones;
import com.tridium.help.bajadoc.ClassDoc;
import com.tridium.sys.Boot;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.sys.Sys;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The devkit jobs that stand on the host: the doc parser, the time zone import and the lexicon migrator. */
class DevkitHostTest
{
  @TempDir Path tmp;

  /**
   * shell sets niagara.home in each migrator test; clearing it afterwards keeps the value from
   * reaching other tests in the same JVM.
   */
  @AfterEach void clearHome() { System.clearProperty("niagara.home"); }

  /**
   * A path relative to the working directory, so the doc parser tests expect to run from the
   * folder that holds the devkit module.
   */
  static final String SAMPLE = "018_devkit/src/test/java/com/tridium/devkit/bajadoc/BDocSample.java";

  /**
   * The old stream is put back in finally so a failing job does not leave System.out pointing at
   * the buffer; bytes are encoded and decoded as UTF-8 on both sides.
   */
  private static String captureOut(DevkitToolsTest.ThrowingRunnable r) throws Exception
  {
    PrintStream old = System.out;
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bo, true, StandardCharsets.UTF_8));
    try { r.run(); } finally { System.setOut(old); }
    return bo.toString(StandardCharsets.UTF_8);
  }

////////////////////////////////////////////////////////////////
// Doc parser
////////////////////////////////////////////////////////////////

  @Test
  void javaParserPrintsTheDocOfASourceFile() throws Exception
  {
    // The arguments name the module, the runtime profile, the source file and the doc module; only
    // the start and the end of the dump are checked.
    String out = captureOut(() -> JavaParser.main(new String[] { "devkit", "rt", SAMPLE, "devkitDoc" }));
    assertTrue(out.startsWith("class com.tridium.devkit.bajadoc.BDocSample  [module=bajadoc, profile=rt, docModule=devkitDoc, category=4]\n"
      + "  extends javax.baja.sys.BComponent\n"), out);
    assertTrue(out.endsWith("----\nA component documented by the doc parser. It has one slot of each kind.\n"
      + "----\nA component documented by the doc parser.\n"), out);
  }

  @Test
  void slotFieldsBecomeSlotDocsAndTypesAreResolved() throws Exception
  {
    // The doc is built directly so dump can be called on it, and each printed line is then matched
    // whole.
    ClassDoc doc = new JavaParser().parse(Sys.loadModule("devkit"), RuntimeProfile.rt, new File(SAMPLE), "devkitDoc");
    List<String> lines = Arrays.asList(captureOut(doc::dump).split("\n"));
    // the slot's flags are read from the loaded class, its type from the getter, fire method or action method
    assertTrue(lines.contains("  PropertyDoc count : int flags=1"), lines.toString());
    assertTrue(lines.contains("  ActionDoc void reset() flags=4"));
    assertTrue(lines.contains("  TopicDoc alarm : javax.baja.sys.BString flags=0"));
    // other fields stay fields; brackets after the name count as dimensions
    assertTrue(lines.contains("  FieldDoc public static final TYPE : javax.baja.sys.Type"));
    assertTrue(lines.contains("  FieldDoc table : int[][]"));
    // a declared exception binds to the class; a documented one that is not declared stays as written
    assertTrue(lines.contains("  int MethodDoc public read(java.lang.String[] names, int max) throws java.io.IOException, IllegalStateException"));
    assertTrue(lines.contains("  @author devkit"));
  }

////////////////////////////////////////////////////////////////
// Time zones
////////////////////////////////////////////////////////////////

  @Test
  void importR2TimezonesWritesTheZoneDatabase() throws Exception
  {
    Path txt = tmp.resolve("timezones.txt"), xml = tmp.resolve("tz.xml");
    // Each line after the comment is an id and nine numbers. From the expected XML, Zulu/Exact has
    // offset 3600000 printed as 1h, start 2|25 at 7200000 printed as march, day 25, 2:00, and end
    // 9|28 at 10800000 printed as october, day 28, 3:00; for America/Week, 2|2|1 becomes the
    // second sunday of march and 10|-1|1 the last sunday of november.
    Files.writeString(txt, "# zones\n"
      + "Zulu/Exact|3600000|2|25|0|7200000|9|28|0|10800000\n"
      + "Asia/Plain|19800000|0|0|0|0|0|0|0|0\n"
      + "Mid/Between|-12600000|2|8|-1|3600000|10|-7|-7|5400000\n"
      + "America/Week|-18000000|2|2|1|7200000|10|-1|1|7200000\n");
    // Mid/Between uses negative fields: its start 2|8|-1 is expected as sunday in march with
    // day="8...", and its end 10|-7|-7 as saturday in november with day="...7". Offsets 19800000
    // and -12600000 are expected as written, while 3600000 and -18000000 print as 1h and -5h.
    ImportR2Timezones.main(new String[] { txt.toString(), xml.toString() });
    String s = Files.readString(xml);
    // Only the text from the timezonedb element on is compared, with carriage returns removed so
    // any line separator passes; zones are expected ordered by id, not in input order.
    String zones = s.substring(s.indexOf("<timezonedb>"));
    assertEquals("<timezonedb>\n"
      + "  <zone id=\"America/Week\" utcOffset=\"-5h\">\n    <dst savings=\"1h\">\n"
      + "      <start time=\"2:00\" week=\"second\" weekday=\"sunday\" month=\"march\"/>\n"
      + "      <end time=\"2:00\" week=\"last\" weekday=\"sunday\" month=\"november\"/>\n    </dst>\n  </zone>\n"
      + "  <zone id=\"Asia/Plain\" utcOffset=\"19800000\"/>\n"
      + "  <zone id=\"Mid/Between\" utcOffset=\"-12600000\">\n    <dst savings=\"1h\">\n"
      + "      <start time=\"1:00\" weekday=\"sunday\" month=\"march\" day=\"8...\"/>\n"
      + "      <end time=\"1:30\" weekday=\"saturday\" month=\"november\" day=\"...7\"/>\n    </dst>\n  </zone>\n"
      + "  <zone id=\"Zulu/Exact\" utcOffset=\"1h\">\n    <dst savings=\"1h\">\n"
      + "      <start time=\"2:00\" month=\"march\" day=\"25\"/>\n"
      + "      <end time=\"3:00\" month=\"october\" day=\"28\"/>\n    </dst>\n  </zone>\n"
      + "</timezonedb>\n", zones.replace("\r", ""));
  }

////////////////////////////////////////////////////////////////
// Lexicon module migrator
////////////////////////////////////////////////////////////////

  private static final String MODULE_XML = "<module name='%s' vendor='Acme' vendorVersion='1.2' description='d' preferredSymbol='x'>"
    + "<dependencies><dependency name='lexicon'/></dependencies><lexicons><lexicon module='alarm'/></lexicons><other/></module>";

  /**
   * Builds a module jar under tmp/src whose descriptor is stored under the lower-case meta-inf
   * name, each extra entry holding "data of" plus its name so its copy can be checked byte for
   * byte. The migrated jar is read back through the upper-case META-INF name.
   */
  private Path jar(String name, String... entries) throws IOException
  {
    Path p = tmp.resolve("src").resolve(name + ".jar");
    Files.createDirectories(p.getParent());
    try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(p)))
    {
      z.putNextEntry(new ZipEntry("meta-inf/module.xml"));
      z.write(String.format(MODULE_XML, name).getBytes());
      for (String e : entries) { z.putNextEntry(new ZipEntry(e)); z.write(("data of " + e).getBytes()); }
    }
    return p;
  }

  /**
   * Lines run in turn, so each command acts on the view opened by an earlier line of the same
   * call, and all they print is returned.
   */
  private String shell(String... lines) throws Exception
  {
    System.setProperty("niagara.home", tmp.toString());
    return captureOut(() -> { for (String l : lines) Boot.command(l, System.out); });
  }

  @Test
  void migratorWritesTheChosenLexiconModules() throws Exception
  {
    Path station = tmp.resolve("station.txt"), dest = Files.createDirectories(tmp.resolve("dest"));
    // Places a Station at the root and a LexiconTool at /LexiconTool, the component that the view
    // line opens.
    Files.writeString(station, "/ baja:Station\n/LexiconTool devkit:LexiconTool\n");
    Boot.boot(station.toFile());
    // The second jar holds a class file, which the migrator refuses, so only demoLex.jar should be
    // listed in the table and written.
    Path lex = jar("demoLex", "alarm_fr.lexicon"), cls = jar("withClass", "demo/A.class");
    String out = shell("view /LexiconTool",
      "command \"Change Destination\" " + dest,
      "command \"Select Modules\" \"" + lex + " " + cls + "\"",
      "command Migrate");
    assertTrue(out.contains("error: The module holds classes; only lexicon modules can be migrated"), out);
    assertTrue(out.contains("    row 0: |  | demoLex.jar | " + lex + "\n"), out);
    assertFalse(out.contains("row 1:"), out);

    try (ZipFile z = new ZipFile(dest.resolve("demoLex.jar").toFile()))
    {
      // The lexicon entry must come through with its bytes unchanged.
      assertEquals("data of alarm_fr.lexicon", new String(z.getInputStream(z.getEntry("alarm_fr.lexicon")).readAllBytes()));
      String xml = new String(z.getInputStream(z.getEntry("META-INF/module.xml")).readAllBytes());
      assertTrue(xml.contains(" vendorVersion=\"1.2\" "), xml);
      // the baja dependency is added; dependencies and lexicons are kept, other elements dropped
      assertTrue(xml.contains("<dependency name=\"lexicon\"/>\n    <dependency name=\"baja\" vendor=\"Tridium\" vendorVersion=\"4.0\"/>"), xml);
      assertTrue(xml.contains("<lexicon module=\"alarm\"/>") && !xml.contains("<other"), xml);
    }
    assertFalse(Files.exists(dest.resolve("withClass.jar")));
  }

  @Test
  void moduleWithAMissingAttributeGetsNoModuleXml() throws Exception
  {
    Path station = tmp.resolve("station.txt"), dest = Files.createDirectories(tmp.resolve("dest"));
    Files.writeString(station, "/ baja:Station\n/LexiconTool devkit:LexiconTool\n");
    Boot.boot(station.toFile());
    Path p = tmp.resolve("src").resolve("noVendor.jar");
    Files.createDirectories(p.getParent());
    try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(p)))
    {
      z.putNextEntry(new ZipEntry("meta-inf/module.xml"));
      // The same descriptor without its vendor attribute; the migrated jar is still written, but
      // holds no module.xml.
      z.write(String.format(MODULE_XML, "noVendor").replace(" vendor='Acme'", "").getBytes());
    }
    String out = shell("view /LexiconTool", "command \"Change Destination\" " + dest, "command \"Select Modules\" " + p, "command Migrate");
    assertTrue(out.contains("error: Module build failed: "), out);
    try (ZipFile z = new ZipFile(dest.resolve("noVendor.jar").toFile()))
    {
      assertNull(z.getEntry("META-INF/module.xml"));
    }
  }

  @Test
  void reopenedMigratorWritesToTheSavedDestination() throws Exception
  {
    Path station = tmp.resolve("station.txt"), dest = Files.createDirectories(tmp.resolve("dest"));
    Files.writeString(station, "/ baja:Station\n/LexiconTool devkit:LexiconTool\n");
    Boot.boot(station.toFile());
    Path lex = jar("demoLex", "alarm_fr.lexicon");
    // This first view only sets the destination and modules; the second view on the same component
    // runs Migrate and must show the saved destination in its text field, since the tool keeps
    // these values between views.
    shell("view /LexiconTool", "command \"Change Destination\" " + dest, "command \"Select Modules\" " + lex);
    // a new view on the same tool gets the destination and modules back
    String out = shell("view /LexiconTool", "command Migrate");
    assertTrue(out.contains("textField: " + dest + "\n"), out);
    assertTrue(out.contains("info: Migrated modules written to " + dest), out);
    assertTrue(Files.exists(dest.resolve("demoLex.jar")));

    // an existing module is kept when overwriting is declined
    Files.writeString(dest.resolve("demoLex.jar"), "old");
    // The extra word answers the overwrite question with no, so the existing jar's text must stay
    // as it was.
    shell("command Migrate no");
    assertEquals("old", Files.readString(dest.resolve("demoLex.jar")));
  }
}
