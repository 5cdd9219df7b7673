/*
 * Tests HsImportUtil's CSV import and BHsTagDictionary's equivalence check, using files written
 * into a temporary folder. importMergeCsv parses a merge file into a map from name to row.
 * importTags and importEquip fill a fresh dictionary, and each group test imports its tags before
 * groups that name them. The tests fix the grammar of both files, how a merge map replaces,
 * removes and adds tags, and how group columns become validity conditions. They also check that
 * hidden groups do not count for equivalence.
 */
package com.tridium.haystack;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.tagdictionary.condition.BAlways;
import com.tridium.tagdictionary.condition.BAnd;
import com.tridium.tagdictionary.condition.BBooleanFilter;
import com.tridium.tagdictionary.condition.BHasAncestor;
import com.tridium.tagdictionary.condition.BIsTypeCondition;
import com.tridium.tagdictionary.condition.BOr;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.baja.file.FilePath;
import javax.baja.file.types.text.BCsvFile;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.tagdictionary.BSimpleTagInfo;
import javax.baja.tagdictionary.BTagGroupInfo;
import javax.baja.tagdictionary.BTagInfo;
import javax.baja.tagdictionary.BTagRuleCondition;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the CSV import: grammar, merge, group validity and equivalence. */
class HsImportTest
{
  /**
   * JUnit gives each test its own folder, so files with the same name in different tests do not
   * collide.
   */
  @TempDir Path dir;

  /**
   * Writes the text into the folder and wraps it as a CSV file, giving both its path and its file
   * URL.
   */
  BCsvFile csv(String name, String text) throws Exception
  {
    Path p = dir.resolve(name);
    Files.writeString(p, text);
    return new BCsvFile(new FilePath(p.toString()), p.toUri().toURL());
  }

  /**
   * A new dictionary whose namespace is set to hs before any import.
   */
  static BHsTagDictionary dictionary() { BHsTagDictionary d = new BHsTagDictionary(); d.setNamespace("hs"); return d; }

  @Test
  void mergeCsvGrammar() throws Exception
  {
    // Only two of these lines give entries: the version line, stored under "$$version" with its
    // value at index 1, and zone. The two lines after the version are headers. A comment, a "**"
    // line, a blank line and a row with no name are all skipped.
    Map<String, String[]> m = HsImportUtil.importMergeCsv(
      csv("t.csv", "version,9.9\nh1\nh2\n# comment\n**,skipped\n\n,no name\nzone,Marker\n"), true);
    assertEquals(2, m.size());
    assertEquals("9.9", m.get("$$version")[1]);
    assertEquals("Marker", m.get("zone")[1]);
    // With the flag true, a file whose first line is not a version line yields nothing. With it
    // false there is no version line, so after the two header lines vav is an entry.
    assertTrue(HsImportUtil.importMergeCsv(csv("n.csv", "h1\nh2\nh3\nzone,Marker\n"), true).isEmpty());
    assertEquals("remove", HsImportUtil.importMergeCsv(csv("e.csv", "h1\nh2\nvav,remove\n"), false).get("vav")[1]);
  }

  @Test
  void tagsFileWithoutVersionIsRefused() throws Exception
  {
    // A tags file without a version line puts the dictionary in fault with this cause and adds no
    // tag definitions at all.
    BHsTagDictionary d = dictionary();
    HsImportUtil.importTags(d, csv("t.csv", "h1\nh2\nh3\nzone,Marker\n"), new HashMap<>());
    assertTrue(d.getStatus().isFault());
    assertEquals("The tags file has no version line", d.getFaultCause());
    assertEquals(0, d.getTagDefinitions().getDynamicPropertiesArray().length);
  }

  @Test
  void mergeReplacesRemovesAndAddsTags() throws Exception
  {
    // Each merge row holds its name and a second column. "remove" drops a tag, another kind
    // replaces the file's kind, a new name adds a tag, and the version row replaces the version,
    // which gains the "(merged)" suffix.
    Map<String, String[]> merge = new HashMap<>();
    merge.put("$$version", new String[] { "$$version", "2.0" });
    merge.put("b", new String[] { "b", "remove" });
    merge.put("c", new String[] { "c", "Str" });
    merge.put("d", new String[] { "d", "Bool" });
    merge.put("e", new String[] { "e", "remove" });
    BHsTagDictionary d = dictionary();
    HsImportUtil.importTags(d, csv("t.csv", "version,1.0\nh\nh\nd0,Marker\na,Marker,,,control:ControlPoint,,\nb,Str\nc,Number\n"), merge);
    assertEquals("2.0 (merged)", d.getVersion());
    // b is dropped even though it is in the file, and e, which is not in the file, is simply
    // absent. c turns from Number to Str, so its default value is a string.
    assertNull(d.getTagDefinitions().get("b"));
    assertNull(d.getTagDefinitions().get("e"));
    assertEquals(BString.TYPE, ((BTagInfo)d.getTagDefinitions().get("c")).getDefaultValue().getType());
    // The names come out alphabetically rather than in file order, where d0 is first; d from the
    // merge map takes its place among them.
    assertEquals("[a, c, d, d0]", java.util.Arrays.toString(names(d.getTagDefinitions())));
    // Only a gets a tag rule, because its fifth column names a type; c has none.
    assertNotNull(d.getTagRules().get("a"));
    assertNull(d.getTagRules().get("c"));
  }

  @Test
  void groupTagsAndValidity() throws Exception
  {
    BHsTagDictionary d = dictionary();
    // The tags file's ninth column gives equip a type. g1 adds navName with a default in
    // parentheses, and g3 fills its third to sixth columns.
    HsImportUtil.importTags(d, csv("t.csv", "version,1.0\nh\nh\nzone,Marker\nequip,Marker,,,,,,,baja:Component,,\nnavName,Str\n"), new HashMap<>());
    HsImportUtil.importEquip(d, csv("e.csv", "h\nh\ng2,,,,,,zone\ng1,,,,,,zone equip navName(Zone1)\n"
      + "g3,,a b,control:NumericPoint control:BooleanPoint,equip,hs:x,zone\n"), new HashMap<>());
    // The dictionary's own zone is valid everywhere, while zone as a group member gets a type
    // condition.
    assertTrue(((BTagInfo)d.getTagDefinitions().get("zone")).getValidity() instanceof BAlways);
    for (String g : new String[] { "g1", "g2" })
      assertTrue(member(d, g, "zone").getValidity() instanceof BIsTypeCondition, g);
    // A group member takes its type condition from the tag's column, here baja:Component.
    // navName(Zone1) becomes a default value of Zone1.
    assertEquals("baja:Component", member(d, "g1", "equip").getValidity().get("typeSpec").toString());
    assertEquals("Zone1", ((BSimpleTagInfo)member(d, "g1", "navName")).getDefaultValue().toString());

    // g3's validity ANDs three parts: a filter ORing the markers "a b", an OR over its two types,
    // and an OR of an ancestor condition and a boolean filter.
    BTagRuleCondition v = group(d, "g3").getValidity();
    assertTrue(v instanceof BAnd);
    BComponent[] and = v.getChildComponents();
    assertEquals("hs:a or hs:b", and[0].get("filter").toString());
    assertEquals(2, ((BOr)and[1]).getChildComponents().length);
    assertTrue(and[2] instanceof BOr && and[2].getChildComponents()[0] instanceof BHasAncestor
      && and[2].getChildComponents()[1] instanceof BBooleanFilter);
    // Groups also come out sorted, though g2 is first in the file.
    assertEquals("[g1, g2, g3]", java.util.Arrays.toString(names(d.getTagGroupDefinitions())));
  }

  @Test
  void groupNumberTagWithoutDefaultKeepsTheGroup() throws Exception
  {
    BHsTagDictionary d = dictionary();
    HsImportUtil.importTags(d, csv("t.csv", "version,1.0\nh\nh\nzone,Marker\narea,Number\n"), new HashMap<>());
    // area is a Number with no default value, yet it stays a member of g1.
    HsImportUtil.importEquip(d, csv("e.csv", "h\nh\ng1,,,,,,zone area\n"), new HashMap<>());
    assertNotNull(member(d, "g1", "area"));
  }

  @Test
  void equivalenceIgnoresHiddenGroups()
  {
    BHsTagDictionary a = new BHsTagDictionary(), b = new BHsTagDictionary();
    // Both standard dictionaries come from fresh instances and start out equivalent.
    BHsTagDictionary src = (BHsTagDictionary)a.getStandardDictionary(), dest = (BHsTagDictionary)b.getStandardDictionary();
    assertTrue(BHsTagDictionary.equivalent(src, dest));
    Property custom = dest.getTagGroupDefinitions().add("custom", new BTagGroupInfo());
    assertFalse(BHsTagDictionary.equivalent(src, dest));
    dest.getTagGroupDefinitions().setFlags(custom, Flags.HIDDEN);
    // An added group breaks equivalence, but once it is hidden the check ignores it.
    assertTrue(BHsTagDictionary.equivalent(src, dest));
    ((BTagInfo)dest.getTagDefinitions().get("zone")).setValidity(new BAlways());
    // Setting zone's validity to always leaves the dictionaries equivalent, while a component type
    // condition makes them differ.
    assertTrue(BHsTagDictionary.equivalent(src, dest));
    ((BTagInfo)dest.getTagDefinitions().get("zone")).setValidity(new BIsTypeCondition(BComponent.TYPE));
    assertFalse(BHsTagDictionary.equivalent(src, dest));
  }

  /**
   * The component's dynamic property names, in slot order.
   */
  static String[] names(BComponent c)
  {
    return java.util.Arrays.stream(c.getDynamicPropertiesArray()).map(Property::getName).toArray(String[]::new);
  }

  static BTagGroupInfo group(BHsTagDictionary d, String g) { return (BTagGroupInfo)d.getTagGroupDefinitions().get(g); }
  /**
   * Looks up a tag by name in the tag list of the group that group returns.
   */
  static BTagInfo member(BHsTagDictionary d, String g, String tag) { return (BTagInfo)group(d, g).getTagList().get(tag); }
}
