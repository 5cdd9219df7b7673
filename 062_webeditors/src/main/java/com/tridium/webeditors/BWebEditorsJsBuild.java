package com.tridium.webeditors;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

/**
 *  BWebEditorsJsBuild points at the single built and minified JavaScript file
 *  for the webEditors module.
 *
 */
public class BWebEditorsJsBuild extends BJsBuild
{
  /**
   * Private, so INSTANCE is the only build object for this module.
   */
  private BWebEditorsJsBuild(String moduleName, BOrd[] ords)
  {
    super(moduleName, ords);
  }

  /**
   * Each JsInfo in this module passes this build's TYPE, which ties its script to the single
   * minified file listed here.
   */
  public static final BWebEditorsJsBuild INSTANCE = new BWebEditorsJsBuild("webEditors", new BOrd[]{
BOrd.make("module://webEditors/rc/webEditors.built.min.js"),
  });

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebEditorsJsBuild.class);
}
