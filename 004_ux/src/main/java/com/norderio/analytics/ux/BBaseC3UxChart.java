/*
 * Registers a singleton Niagara type that points the browser at the analytics web chart JavaScript
 * module. It has the same marker interfaces and JS build as the table type.
 */
package com.norderio.analytics.ux;

import com.tridium.web.BICollectionSupport;

import javax.baja.history.BIChartableHistoryAgent;
import javax.baja.naming.BOrd;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIFormFactorMax;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

public class BBaseC3UxChart
  extends BSingleton
  implements BIJavaScript, BIFormFactorMax, BIChartableHistoryAgent, BICollectionSupport
{

  /**
   * A private constructor keeps INSTANCE as the only object of this singleton type.
   */
  private BBaseC3UxChart() {}
  public static final BBaseC3UxChart INSTANCE = new BBaseC3UxChart();

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BBaseC3UxChart.class);

  @Override
  public JsInfo getJsInfo(Context cx)
  {
    return jsInfo;
  }

  /**
   * This JsInfo is built once when the class loads, and every getJsInfo call returns it whatever
   * the context.
   */
  private static final JsInfo jsInfo =
    JsInfo.make(
      BOrd.make("module://analytics/rc/chart/analyticwebchart/AnalyticWebChart.js"),
      BAnalyticsWebChartJsBuild.TYPE
    );
}
