/*
 * Checks the registry built from the installed modules. Every JavaScript build is found by its
 * type, with its id, files and dependencies. Value types answer with their web editors first, and
 * each editor names its script and build. Expected strings are exact, so any change in a build's
 * files, in its dependency order, or in an editor's script path fails these tests.
 */
package com.tridium.webeditors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.BJsBuild;
import javax.baja.web.js.JsInfo;

import org.junit.jupiter.api.Test;

class WebEditorsRegistryTest
{
  /**
   * Keeps the agent ids in list order, so get(0) below is the registry's first, preferred, agent
   * for the type.
   */
  private static List<String> ids(AgentList list)
  {
    List<String> l = new ArrayList<>();
    for (AgentInfo a : list.list()) l.add(a.getAgentId());
    return l;
  }

  @Test
  void everyJsBuildIsFoundByItsTypeWithFilesAndDependencies()
  {
    // Maps each build's type name to "id [files] [dependencies]" via Arrays.toString. A build with
    // no dependencies ends in "[]", as webEditors does; if two builds shared a type name, the
    // later one would overwrite the earlier.
    Map<String, String> found = new TreeMap<>();
    for (BJsBuild b : BJsBuild.getBuilds())
      found.put(b.getType().toString(), b.getId() + " " + Arrays.toString(b.getFiles()) + " " + Arrays.toString(b.getDependencies()));
    assertEquals("webEditors [module://webEditors/rc/webEditors.built.min.js] []", found.get("webEditors:WebEditorsJsBuild"));
    assertEquals("micros [module://micros/rc/micros.built.min.js] [webEditors:WebEditorsJsBuild]", found.get("micros:MicrosJsBuild"));
    // Dependencies are compared in the order the build lists them, not as a set.
    assertEquals("bacnetAws [module://bacnetAws/rc/bacnetAws.built.min.js] [driver:DriverJsBuild, bacnet:BacnetJsBuild, bacnetOws:BacnetOwsJsBuild]",
      found.get("bacnetAws:BacnetAwsJsBuild"));
    assertEquals("kitControl [module://kitControl/rc/kitControl.built.min.js] [alarm:AlarmJsBuild, webEditors:WebEditorsJsBuild]",
      found.get("kitControl:KitControlJsBuild"));
    // For these builds, the test checks only that a file lives under the build's own module rc
    // folder and that BJsBuild.get by type returns a build of that type. A build that is missing
    // gives null, which fails with an exception.
    for (String spec : new String[] { "bacnetOws:BacnetOwsJsBuild", "control:ControlJsBuild", "docDeveloper:JsPlaygroundJsBuild",
      "gx:GxJsBuild", "ndio:NdioJsBuild", "nrio:NrioJsBuild", "report:ReportJsBuild", "webChart:WebChartJsBuild", "analytics:AnalyticsWebChartJsBuild" })
    {
      // The module is the text before the colon; for example, "gx:GxJsBuild" gives "gx".
      String module = spec.substring(0, spec.indexOf(':'));
      assertTrue(found.get(spec).contains("module://" + module + "/rc/"), spec + " " + found.get(spec));
      assertEquals(BJsBuild.get(Sys.getType(spec)).getType(), Sys.getType(spec));
    }
  }

  @Test
  void valueTypesAnswerWithTheirEditorsAndEachEditorNamesItsScript()
  {
    // The editor must be the first agent for Boolean and EnumRange, while for Double,
    // NumericEditor only has to appear somewhere in the list.
    assertEquals("webEditors:BooleanEditor", ids(Sys.getRegistry().getAgents(Sys.getRegistry().getType("baja:Boolean"))).get(0));
    assertEquals("webEditors:EnumRangeEditor", ids(Sys.getRegistry().getAgents(Sys.getRegistry().getType("baja:EnumRange"))).get(0));
    assertTrue(ids(Sys.getRegistry().getAgents(Sys.getRegistry().getType("baja:Double"))).contains("webEditors:NumericEditor"));

    Type build = BWebEditorsJsBuild.TYPE;
    // getJsInfo is called with a null context; the editor's script path and its build type both
    // come from this one JsInfo.
    JsInfo info = ((BIJavaScript)Sys.getType("webEditors:EnumRangeEditor").getInstance()).getJsInfo(null);
    assertEquals("module://webEditors/rc/fe/baja/EnumRangeEditor.js", info.getJsOrd().toString());
    assertEquals(build, info.getBuildType());
    assertEquals("module://webEditors/rc/wb/links/OrdChooser.js",
      ((BIJavaScript)Sys.getType("webEditors:OrdChooser").getInstance()).getJsInfo(null).getJsOrd().toString());
  }

  @Test
  void hostValueTypesAnswerWithTheirEditors()
  {
    // Types from other modules, schedule and bql, must also have their webEditors editor as the
    // first agent.
    assertEquals("webEditors:EnumSetEditor", ids(Sys.getRegistry().getAgents(Sys.getRegistry().getType("baja:EnumSet"))).get(0));
    assertEquals("webEditors:PasswordStrengthTypeExt", ids(Sys.getRegistry().getAgents(Sys.getRegistry().getType("baja:PasswordStrength"))).get(0));
    assertEquals("webEditors:DaysOfWeekBitsEditor", ids(Sys.getRegistry().getAgents(Sys.getRegistry().getType("schedule:DaysOfWeekBits"))).get(0));
    assertEquals("webEditors:AbsTimeRangeEditor", ids(Sys.getRegistry().getAgents(Sys.getRegistry().getType("bql:AbsTimeRange"))).get(0));
  }
}
