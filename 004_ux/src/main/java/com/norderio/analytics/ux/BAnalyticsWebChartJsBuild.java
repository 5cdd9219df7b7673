package com.norderio.analytics.ux;

import com.tridium.webChart.ux.BWebChartJsBuild;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

/**
 * The minified analytics bundle that holds the web chart and bound table scripts; it builds on the
 * web chart bundle.
 */
public class BAnalyticsWebChartJsBuild
    extends BJsBuild
{
  public static final BAnalyticsWebChartJsBuild INSTANCE =
    new BAnalyticsWebChartJsBuild("analytics",
    new BOrd[]
    {
      BOrd.make("module://analytics/rc/analytics.built.min.js")
    },
    new Type[]
    {
      BWebChartJsBuild.TYPE
    }
    );

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAnalyticsWebChartJsBuild.class);

  private BAnalyticsWebChartJsBuild(String id, BOrd[] files, Type[] dependencies)
  {
    super(id, files, dependencies);
  }
}
