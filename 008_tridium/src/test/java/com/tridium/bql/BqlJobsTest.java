/*
 * Runs each kind of query-language job against a small station, booted once for all tests. The
 * boot file describes a folder tree under /Zones; each folder has a temp double and a floor
 * integer. The helpers resolve a query relative to /Zones and flatten its result rows into
 * strings. Together the tests cover query compilation, select, expression queries, function
 * queries, grouping, ordering, distinct, column models, normal forms, wildcard patterns, filter
 * sets and script fields.
 */
package com.tridium.bql;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.bql.compiler.BqlTokenizer;
import com.tridium.bql.expression.NormalForms;
import com.tridium.bql.expression.Pattern;
import com.tridium.bql.filter.BBitStringFilter;
import com.tridium.bql.filter.BEnumFilter;
import com.tridium.bql.filter.BFilterEntry;
import com.tridium.bql.filter.BFilterSet;
import com.tridium.bql.collection.BObjectList;
import com.tridium.bql.collection.FieldColumn;
import com.tridium.bql.collection.PropertyColumn;
import com.tridium.bql.collection.TypeColumnList;
import com.tridium.script.ScriptField;
import com.tridium.script.ScriptUtil;
import com.tridium.sys.Boot;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.baja.bql.BqlQuery;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.util.BFolder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One test per job of the query language, run through a booted station. */
public class BqlJobsTest
{
  /**
   * The station is shared by all tests, so no test should change the Zones tree.
   */
  static BStation station;

  @BeforeAll
  static void boot() throws Exception
  {
    File f = File.createTempFile("bql", ".txt");
    f.deleteOnExit();
    // Each line gives a slot path, a type and an optional value. Hall has temp 21.5 and floor 1,
    // Office 23 and 2, Lab 19 and 1. Sub, two levels down under Lab, has 30 and 3.
    Files.write(f.toPath(), List.of(
      "/ baja:Station stationName=bql",
      "/Zones baja:Folder",
      "/Zones/Hall baja:Folder", "/Zones/Hall/temp baja:Double 21.5", "/Zones/Hall/floor baja:Integer 1",
      "/Zones/Office baja:Folder", "/Zones/Office/temp baja:Double 23", "/Zones/Office/floor baja:Integer 2",
      "/Zones/Lab baja:Folder", "/Zones/Lab/temp baja:Double 19", "/Zones/Lab/floor baja:Integer 1",
      "/Zones/Lab/Sub baja:Folder", "/Zones/Lab/Sub/temp baja:Double 30", "/Zones/Lab/Sub/floor baja:Integer 3"));
    station = Boot.boot(f);
  }

  static BObject resolve(String bql)
  {
    // Queries are resolved from /Zones, so Zones itself is the base rather than a row.
    return BOrd.make("station:|slot:/Zones|bql:" + bql).get(station);
  }

  /** Rows of a query result, cells joined by '|'. */
  static List<String> rows(String bql)
  {
    BITable<?> t = (BITable<?>)resolve(bql);
    Column[] cols = t.getColumns().list();
    List<String> rows = new ArrayList<>();
    try (TableCursor<?> c = t.cursor())
    {
      while (c.next())
      {
        StringBuilder s = new StringBuilder();
        // Cells are joined by their text, so doubles show as 23.0.
        for (int i = 0; i < cols.length; i++) s.append(i > 0 ? "|" : "").append(c.row().cell(cols[i]));
        rows.add(s.toString());
      }
    }
    return rows;
  }

  @Test
  void compilesEachQueryForm()
  {
    assertEquals(SelectQuery.class, BqlQuery.make("select name from baja:Folder where temp > 1").getClass());
    assertEquals(SelectQuery.class, BqlQuery.make("(select name)").getClass());
    assertEquals(ExpressionQuery.ExprSet.class, BqlQuery.make("{name, temp as 't'}").getClass());
    assertEquals(FunctionQuery.class, BqlQuery.make("bql:BqlLibrary.count(select name)").getClass());
    assertEquals(ExpressionQuery.SingleExpr.class, BqlQuery.make("temp > 1 and name = 'a'").getClass());
    String q = "select distinct top 2 name as 'n', temp * 2 from baja:Folder depth 2 stop where temp > 1"
      + " group by name having count(name) > 0 order by 2 desc, name";
    // Parsing and printing must return the exact text, clause order included.
    assertEquals(q, BqlQuery.make(q).toString());
  }

  @Test
  void selectRunsOnTheStation()
  {
    // Lab is dropped because 19 is not above 20, and Sub is found two levels down.
    assertEquals(List.of("Hall|21.5", "Office|23.0", "Sub|30.0"), rows("select name, temp from baja:Folder where temp > 20"));
    // Depth 1 limits the rows to the direct children, so Sub is left out.
    assertEquals(List.of("Hall", "Office", "Lab"), rows("select name from baja:Folder depth 1"));
    assertEquals(List.of("Hall", "Office", "Lab"), rows("select name from baja:Folder stop"));
  }

  @Test
  void expressionQueries()
  {
    // Hall's 21.5 times 2 gives 43.
    assertEquals(BDouble.make(43), BOrd.make("station:|slot:/Zones/Hall|bql:temp * 2").get(station));
    BITable<?> t = (BITable<?>)BOrd.make("station:|slot:/Zones/Hall|bql:{name, temp + 1 as 'next'}").get(station);
    assertEquals("next", t.getColumns().get(1).getName());
    try (TableCursor<?> c = t.cursor())
    {
      assertTrue(c.next());
      // 21.5 + 1 gives 22.5, under the alias next.
      assertEquals("22.5", c.row().cell(t.getColumns().get(1)).toString());
      assertFalse(c.next());
    }
  }

  @Test
  void functionQuery()
  {
    // Four folders lie below /Zones: Hall, Office, Lab and Sub.
    assertEquals("4", resolve("bql:BqlLibrary.count(select name from baja:Folder)").toString());
  }

  @Test
  void postProcessing()
  {
    // Floor 1 groups Hall and Lab: count 2, sum 21.5 + 19 = 40.5, average 20.25, minimum 19,
    // maximum 21.5. Floor 2 has only Office, with count 1 and maximum 23, so it fails both having
    // conditions. Floor 3 passes because Sub's 30 is above 25.
    assertEquals(List.of("1|2|40.5|20.25|19.0|21.5", "3|1|30.0|30.0|30.0|30.0"),
      rows("select floor, count(*), sum(temp), avg(temp), min(temp), max(temp) from baja:Folder"
        + " where temp > 0 group by floor having count(*) > 1 or max(temp) > 25 order by 1"));
    // Sorting temps descending gives 30, 23, 21.5, 19, and the top two are Sub and Office.
    assertEquals(List.of("Sub", "Office"), rows("select top 2 name from baja:Folder where temp > 0 order by temp desc"));
    assertEquals(List.of("1", "2", "3"), rows("select distinct floor from baja:Folder where temp > 0 order by floor"));
    // Floor below 3 keeps Hall, Office and Lab, whose floors 1, 2 and 1 hold two distinct values.
    assertEquals(List.of("2"), rows("select count(distinct floor) from baja:Folder where floor < 3"));
  }

  @Test
  void columnModels()
  {
    TypeColumnList cols = new TypeColumnList(BStation.TYPE, null);
    assertTrue(cols.get("stationName") instanceof PropertyColumn);
    // Stored properties map to property columns, while derived values such as slotPath map to
    // field columns.
    assertTrue(cols.get("slotPath") instanceof FieldColumn);
    BITable<?> all = (BITable<?>)resolve("select * from baja:Folder depth 1");
    assertTrue(all.getColumns().indexOf("name") >= 0);
    BObjectList list = new BObjectList(all.cursor());
    // Depth 1 gives the three direct child folders.
    assertEquals(3, list.size());
    BITable<?> table = list.toTable();
    Column name = table.getColumns().get("name");
    try (TableCursor<?> c = table.cursor())
    {
      assertTrue(c.next());
      assertEquals("Hall", c.row().cell(name).toString());
    }
  }

  @Test
  void normalForms()
  {
    javax.baja.query.BExpression e = new com.tridium.bql.compiler.ExprParser().parse(new BqlTokenizer("a != 1 or b and c"));
    // CNF distributes or over and, and != is written as not (a = 1).
    assertEquals("(not (a = 1) or b) and (not (a = 1) or c)", NormalForms.Transformer.toString(NormalForms.cnf(e)));
    assertEquals("not (a = 1) or b and c", NormalForms.Transformer.toString(NormalForms.dnf(e)));
  }

  @Test
  void wildcardMatch()
  {
    // * matches any run of characters and _ matches exactly one. axxbc matches, but axxb has
    // nothing after b for _ to match.
    assertTrue(new Pattern("a*b_").isMatch("axxbc"));
    assertFalse(new Pattern("a*b_").isMatch("axxb"));
    // A backslash makes % a literal character.
    assertTrue(new Pattern("50\\%").isMatch("50%"));
    assertFalse(new Pattern("50\\%").isMatch("500"));
    assertTrue(rows("select name from baja:Folder where name like 'O%'").equals(List.of("Office")));
  }

  @Test
  void filters()
  {
    BFilterSet set = new BFilterSet();
    BEnumFilter mode = new BEnumFilter(BDynamicEnum.make(0, BEnumRange.make(new String[] { "off", "on" })));
    mode.getEnumValues().add("v", BDynamicEnum.make(1, BEnumRange.make(new String[] { "off", "on" })));
    set.add("mode", new BFilterEntry(mode, true));
    set.add("status", new BFilterEntry(new BBitStringFilter(BStatus.make(8 | 2), BStatus.make(1)), true));
    assertEquals("((mode.ordinal = 1)) and ((status.fault or status.alarm) and not status.disabled)", set.getPredicate());
    // The encoded enum literal is replaced by a fixed marker before comparing, so the test does
    // not depend on how the enum encodes.
    assertEquals("mode = dynamic 1 and ((status.fault or status.alarm) and not status.disabled)",
      NormalForms.Transformer.toString(set.getQueryPredicate().getExpression()).replaceAll("baja:DynamicEnum '[^']*'", "dynamic 1"));
    BComponent row = new BComponent();
    row.add("mode", BDynamicEnum.make(1, BEnumRange.make(new String[] { "off", "on" })));
    row.add("status", BStatus.make(2));
    assertTrue(set.accept(row));
    row.set("mode", BDynamicEnum.make(0, BEnumRange.make(new String[] { "off", "on" })));
    // With mode changed to ordinal 0, the same row is rejected.
    assertFalse(set.accept(row));
  }

  @Test
  void scriptFields()
  {
    BFolder f = new BFolder();
    f.add("temp", BDouble.make(1));
    List<String> names = new ArrayList<>();
    for (ScriptField s : ScriptUtil.scriptFields(f)) names.add(s.scriptName());
    assertTrue(names.containsAll(List.of("temp", "name", "slotPath", "type")), names.toString());
    List<String> ops = new ArrayList<>();
    for (ScriptField s : ScriptUtil.scriptFields(f, true)) ops.add(s.scriptName());
    // The flagged listing is expected to keep slotPath but not the dynamic property temp.
    assertTrue(ops.contains("slotPath") && !ops.contains("temp"), ops.toString());
    List<String> bits = new ArrayList<>();
    for (ScriptField s : ScriptUtil.scriptFields(BStatus.make(2))) if (s.scriptType() == BBoolean.class) bits.add(s.scriptName());
    // A status is expected to expose exactly eight boolean-typed fields.
    assertEquals(8, bits.size());
  }
}
