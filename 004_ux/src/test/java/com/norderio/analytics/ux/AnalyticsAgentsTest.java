/*
 * Checks that history types get the analytics chart and the bound table as agents, both served
 * from the analytics JavaScript build. It also checks that a history created in a freshly booted
 * station resolves, lists those agents and opens in the chart through the shell.
 */
package com.norderio.analytics.ux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.tridium.jetty.TestStation.shell;

import com.tridium.sys.Boot;
import java.io.File;
import java.nio.file.Files;
import javax.baja.agent.AgentList;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.db.HistoryDatabaseConnection;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

import org.junit.jupiter.api.Test;

class AnalyticsAgentsTest
{
  @Test
  void chartableHistoriesAnswerWithTheChartAndTableOfTheAnalyticsBuild()
  {
    AgentList agents = Sys.getRegistry().getAgents(Sys.getRegistry().getType("history:IHistory"));
    // The order matters: index 0 is the chart and index 1 is the table, as read below.
    assertEquals("[analytics:BaseC3UxChart, analytics:AnalyticsBoundTable]", agents.toString());

    JsInfo chart = ((BIJavaScript)agents.get(0).getInstance()).getJsInfo(null);
    assertEquals("module://analytics/rc/chart/analyticwebchart/AnalyticWebChart.js", chart.getJsOrd().toString());
    assertSame(BAnalyticsWebChartJsBuild.TYPE, chart.getBuildType());
    JsInfo table = ((BIJavaScript)agents.get(1).getInstance()).getJsInfo(null);
    assertEquals("module://analytics/rc/table/AnalyticsBaseTable.js", table.getJsOrd().toString());
    assertSame(BAnalyticsWebChartJsBuild.TYPE, table.getBuildType());
  }

  @Test
  void aHistoryOfTheStationOpensInTheChartAndTable() throws Exception
  {
    File f = File.createTempFile("history", ".txt");
    // Each line of the station file gives a slot path, a type and optional properties.
    Files.writeString(f.toPath(), "/ baja:Station stationName=h\n/Services baja:ServiceContainer\n/Services/HistoryService history:HistoryService\n");
    BHistoryService service = (BHistoryService)Boot.boot(f).get("Services").asComponent().get("HistoryService");
    BHistoryConfig config = new BHistoryConfig();
    config.setId(BHistoryId.make("/r2/h1"));
    try (HistoryDatabaseConnection conn = service.getDatabase().getDbConnection(null))
    {
      conn.createHistory(config);
      BNumericTrendRecord r = new BNumericTrendRecord();
      // This is 1000 ms after the epoch, which the resolve output below prints as
      // 1970-01-01T00:00:01Z.
      r.setTimestamp(BAbsTime.make(1000));
      r.setDouble(BNumericTrendRecord.value, 21.5);
      conn.append(conn.getHistory(config.getId()), r);
    }
    // The ^h1 form here and the full id /r2/h1 below are both expected to reach the one history
    // created above.
    assertEquals("timestamp | value | status\n1970-01-01T00:00:01Z | 21.5 | ok\n(1 rows)", shell("resolve history:^h1"));
    assertEquals("analytics:BaseC3UxChart\nanalytics:AnalyticsBoundTable", shell("agents history:/r2/h1"));
    // Only the start is checked, so the agent used for viewing must be the chart; the js text
    // after it is not compared.
    assertTrue(shell("view history:^h1").startsWith("agent: analytics:BaseC3UxChart\njs: "));
  }
}
