/*
 * Tests the tags and relations that the Haystack dictionary gives to components of a running
 * station, and its import of merge files. boot starts the station once and waits for the
 * dictionary to report its tags file version. Each test then reads hs tags through c and tag,
 * mostly from points under one demo device. Tests share the station, so a point's status is reset
 * and the default import files are restored after the merge import.
 */
package com.tridium.haystack;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sys.Boot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.baja.data.BIDataValue;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.tag.Id;
import javax.baja.tag.Relation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the Haystack dictionary on the station of station/station.txt. */
class StationJobsTest
{
  /**
   * The device whose points ZoneTemp, ZoneTempSp, FanCmd and Mode the tests read.
   */
  static final String DEV = "/Drivers/DemoNetwork/Ahu1";
  /**
   * Set once in boot and shared by all tests.
   */
  static BHsTagDictionary dict;

  @BeforeAll
  static void boot() throws Exception
  {
    com.tridium.jetty.TestStation.get();
    dict = (BHsTagDictionary)c("/Services/TagDictionaryService/Haystack");
    // Tag reads wait until the dictionary reports the version of its tags file.
    waitFor(() -> dict.getVersion().equals(BHsTagDictionary.TAGS_CSV_FILE_VERSION));
  }

  /**
   * Resolves a slot path against the running station and casts the result to a component.
   */
  static BComponent c(String path) { return (BComponent)BOrd.make("slot:" + path).get(Sys.getStation()); }

  static String tag(String path, String name)
  {
    // Reads the tag in the hs namespace and returns its string form, or null when the component
    // has no such tag.
    Optional<BIDataValue> v = c(path).tags().get(Id.newId("hs", name));
    return v.map(Object::toString).orElse(null);
  }

  static void waitFor(java.util.function.BooleanSupplier ok) throws InterruptedException
  {
    // Polls every 25 ms up to 200 times, about 5000 ms, then checks once more so that a timeout
    // fails the test.
    for (int i = 0; i < 200 && !ok.getAsBoolean(); ++i) Thread.sleep(25);
    assertTrue(ok.getAsBoolean());
  }

  @Test
  void pointValueAndStatusTags()
  {
    BStatusNumeric out = (BStatusNumeric)c(DEV + "/ZoneTemp").get("out");
    // curVal and curStatus follow the point's live out value and status, here 23.5 and fault.
    out.setValue(23.5);
    out.setStatus(BStatus.make(BStatus.FAULT));
    assertEquals("23.5", tag(DEV + "/ZoneTemp", "curVal"));
    assertEquals("fault", tag(DEV + "/ZoneTemp", "curStatus"));
    assertNull(tag(DEV + "/ZoneTemp", "writeVal"));
    // The write tags of ZoneTempSp and FanCmd come from the station's configuration; ZoneTemp has
    // no writeVal at all.
    assertEquals("8", tag(DEV + "/ZoneTempSp", "writeLevel"));
    assertEquals("21.5", tag(DEV + "/ZoneTempSp", "writeVal"));
    assertEquals("no response", tag(DEV + "/FanCmd", "writeErr"));
    assertEquals("17", tag(DEV + "/FanCmd", "writeLevel"));
    // Only the status is set back to ok; the value stays 23.5.
    out.setStatus(BStatus.ok);
  }

  @Test
  void enumPointTagsNameTheState()
  {
    // Sets Mode's out value to ordinal 2 through the station shell and discards the shell's
    // output.
    Boot.command("set " + DEV + "/Mode/out value 2", new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
    // Mode's enum range is off,heat,cool, so ordinal 2 is the third name, cool; curDis adds the
    // status in braces.
    assertEquals("cool", tag(DEV + "/Mode", "curVal"));
    assertEquals("cool {ok}", tag(DEV + "/Mode", "curDis"));
  }

  @Test
  void historyTags()
  {
    // ZoneTemp interpolates linearly and ZoneTempSp by change of value; Mode has no hisStatus tag.
    assertEquals("linear", tag(DEV + "/ZoneTemp", "hisInterpolate"));
    assertEquals("cov", tag(DEV + "/ZoneTempSp", "hisInterpolate"));
    assertNull(tag(DEV + "/Mode", "hisStatus"));
    // A faultCause written on the history shows up as the point's hisErr, and it is not cleared
    // afterwards.
    c(DEV + "/ZoneTempSp/history").setString(c(DEV + "/ZoneTempSp/history").getProperty("faultCause"), "disk full");
    assertEquals("disk full", tag(DEV + "/ZoneTempSp", "hisErr"));
  }

  @Test
  void referenceTags()
  {
    BComponent point = c(DEV + "/ZoneTemp");
    // id and equipRef are the handle ords of the point and the device, and networkRef on the
    // device is the network's handle ord. siteRef, by contrast, is a slot ord.
    assertEquals(point.getHandleOrd().toString(), tag(DEV + "/ZoneTemp", "id"));
    assertEquals(c(DEV).getHandleOrd().toString(), tag(DEV + "/ZoneTemp", "equipRef"));
    assertEquals(c("/Drivers/DemoNetwork").getHandleOrd().toString(), tag(DEV, "networkRef"));
    assertEquals("slot:/Site", tag(DEV + "/ZoneTemp", "siteRef"));
  }

  @Test
  void descriptiveTags()
  {
    assertEquals("Number", tag(DEV + "/ZoneTemp", "kind"));
    assertEquals("Bool", tag(DEV + "/FanCmd", "kind"));
    // An enum point's kind is Str, and its enum tag lists the range's names in order; FanCmd's
    // boolean gives Off,On.
    assertEquals("Str", tag(DEV + "/Mode", "kind"));
    assertEquals("Off,On", tag(DEV + "/FanCmd", "enum"));
    assertEquals("off,heat,cool", tag(DEV + "/Mode", "enum"));
    assertEquals("40.0", tag(DEV + "/ZoneTemp", "maxVal"));
    // An unset lower bound appears as -Infinity.
    assertEquals("-Infinity", tag(DEV + "/ZoneTempSp", "minVal"));
    String[] zone = java.time.ZoneId.systemDefault().getId().split("/");
    // A two-part zone id keeps only its second part; for example, Europe/Paris gives Paris. UTC or
    // a three-part id is kept whole. Only the site has tz, not the device.
    assertEquals(zone.length == 2 ? zone[1] : String.join("/", zone), tag("/Site", "tz"));
    assertNull(tag(DEV, "tz"));
  }

  @Test
  void impliedEquipRelation()
  {
    // ZoneTemp's implied equipRef is an outbound relation whose endpoint is the device itself.
    List<Relation> out = List.copyOf(c(DEV + "/ZoneTemp").relations().getAll());
    assertTrue(out.stream().anyMatch(r -> r.getId().getQName().equals("hs:equipRef") && r.getEndpoint() == c(DEV) && !r.isInbound()));
    List<String> in = c(DEV).relations().getAll().stream().filter(Relation::isInbound)
      .map(r -> ((BComponent)r.getEndpoint()).getName()).collect(Collectors.toList());
    // The device sees inbound relations from its four points in this order, and the site has no
    // relations.
    assertEquals(List.of("ZoneTemp", "ZoneTempSp", "FanCmd", "Mode"), in);
    assertTrue(c("/Site").relations().getAll().isEmpty());
  }

  @Test
  void importWithMergeFiles(@TempDir Path dir) throws Exception
  {
    // Writes the merge files into this test's folder. The appended lines add occupied with a
    // BooleanWritable type, remove cmd and the vav group, and add a fanCmd group.
    dict.makeImportFiles(BOrd.make("file:" + dir));
    Files.writeString(dir.resolve("tagsMerge.csv"), "occupied,Marker,,,control:BooleanWritable\ncmd,remove\n", java.nio.file.StandardOpenOption.APPEND);
    Files.writeString(dir.resolve("equipMerge.csv"), "vav,remove\nfanCmd,,,control:BooleanWritable,ahu,,fan occupied\n", java.nio.file.StandardOpenOption.APPEND);
    try
    {
      dict.setTagsImportFile(BOrd.make("file:" + dir + "/tagsMerge.csv"));
      dict.setEquipImportFile(BOrd.make("file:" + dir + "/equipMerge.csv"));
      dict.importDictionary();
      // The test polls until the version ends with "(merged)" before reading any tags.
      waitFor(() -> dict.getVersion().endsWith("(merged)"));
      assertEquals("marker", tag(DEV + "/FanCmd", "occupied"));
      assertNull(tag(DEV + "/FanCmd", "cmd"));
      // A group removed by the equip merge file keeps its slot but is hidden.
      assertTrue(javax.baja.sys.Flags.isHidden(dict.getTagGroupDefinitions(), dict.getTagGroupDefinitions().getProperty("vav")));
    }
    finally
    {
      // The finally block resets both import files and reimports, so later tests see the standard
      // dictionary even when an assertion above fails.
      dict.setTagsImportFile(BOrd.DEFAULT);
      dict.setEquipImportFile(BOrd.DEFAULT);
      dict.importDictionary();
      waitFor(() -> dict.getVersion().equals(BHsTagDictionary.TAGS_CSV_FILE_VERSION));
    }
    // After the reimport, cmd is back on FanCmd and vav is visible again.
    assertEquals("marker", tag(DEV + "/FanCmd", "cmd"));
    assertFalse(javax.baja.sys.Flags.isHidden(dict.getTagGroupDefinitions(), dict.getTagGroupDefinitions().getProperty("vav")));
  }

  @Test
  void makeImportFiles(@TempDir Path dir) throws Exception
  {
    dict.makeImportFiles(BOrd.make("file:" + dir));
    List<String> tags = Files.readAllLines(dir.resolve("tagsMerge.csv"));
    assertTrue(tags.get(0).startsWith("version,"));
    // Every line after the version line and the two headers starts with "## ".
    assertTrue(tags.subList(3, tags.size()).stream().allMatch(l -> l.startsWith("## ")));
    // The equip file has no version line, so its first row, ahu, is at index 2.
    assertTrue(Files.readAllLines(dir.resolve("equipMerge.csv")).get(2).startsWith("## ahu,"));
    // A second call into the same folder throws with this message.
    Exception e = assertThrows(RuntimeException.class, () -> dict.makeImportFiles(BOrd.make("file:" + dir)));
    assertTrue(e.getMessage().startsWith("The merge files exist already"));
  }
}
