/*
 * Registers a singleton Niagara type that does nothing but name a JavaScript table module for the
 * browser. The module comes from the analytics web chart JS build. Its marker interfaces declare
 * it for chartable histories, collections and the maximum form factor.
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

public class BAnalyticsBoundTable
  extends BSingleton
  implements BIJavaScript, BIFormFactorMax, BIChartableHistoryAgent, BICollectionSupport
{

  /**
   * A private constructor keeps INSTANCE as the only object of this singleton type.
   */
  private  BAnalyticsBoundTable() {}
  public static final BAnalyticsBoundTable INSTANCE = new BAnalyticsBoundTable();

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BAnalyticsBoundTable.class);

  @Override
  public JsInfo getJsInfo(Context context) {
    // A new JsInfo is made on each call. The build type tells the framework which bundled JS build
    // holds the module.
    return JsInfo.make(BOrd.make("module://analytics/rc/table/AnalyticsBaseTable.js"), BAnalyticsWebChartJsBuild.TYPE);
  }
}
