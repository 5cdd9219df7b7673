/*
 * Defines one JavaScript build with id "webChart", made of the module's minified bundle and
 * listing the web editors build type as its dependency, and exposes it through a shared static
 * instance.
 */
package com.tridium.webChart.ux;

import com.tridium.webeditors.BWebEditorsJsBuild;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

public class BWebChartJsBuild
    extends BJsBuild
{
  public static final BWebChartJsBuild INSTANCE =
    new BWebChartJsBuild("webChart",
    new BOrd[]
    {
      BOrd.make("module://webChart/rc/webChart.built.min.js")
    },
    new Type[]
    {
      BWebEditorsJsBuild.TYPE
    }
    );

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebChartJsBuild.class);

  /**
   * Private, so INSTANCE is the only object this class creates.
   */
  private BWebChartJsBuild(String id, BOrd[] files, Type[] dependencies)
  {
    super(id, files, dependencies);
  }
}
