package com.norderio.analytics.ux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.baja.agent.AgentList;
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
    assertEquals("[analytics:BaseC3UxChart, analytics:AnalyticsBoundTable]", agents.toString());

    JsInfo chart = ((BIJavaScript)agents.get(0).getInstance()).getJsInfo(null);
    assertEquals("module://analytics/rc/chart/analyticwebchart/AnalyticWebChart.js", chart.getJsOrd().toString());
    assertSame(BAnalyticsWebChartJsBuild.TYPE, chart.getBuildType());
    JsInfo table = ((BIJavaScript)agents.get(1).getInstance()).getJsInfo(null);
    assertEquals("module://analytics/rc/table/AnalyticsBaseTable.js", table.getJsOrd().toString());
    assertSame(BAnalyticsWebChartJsBuild.TYPE, table.getBuildType());
  }
}
