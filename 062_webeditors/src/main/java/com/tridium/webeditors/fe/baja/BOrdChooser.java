/*
 * Singleton ORD chooser whose script, OrdChooser.js, sits under rc/wb/links rather than
 * rc/fe/baja, yet it still loads through the webEditors build. It is marked for compact, mini and
 * offline use.
 */
package com.tridium.webeditors.fe.baja;

import com.tridium.webeditors.BWebEditorsJsBuild;

import javax.baja.naming.BOrd;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIFormFactorCompact;
import javax.baja.web.BIFormFactorMini;
import javax.baja.web.BIOffline;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

public class BOrdChooser extends BSingleton 
  implements BIJavaScript, BIFormFactorMini, BIFormFactorCompact, BIOffline
{
  /**
   * Shared stateless instance.
   */
  public static final BOrdChooser INSTANCE = new BOrdChooser();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrdChooser.class);

  /**
   * Context is ignored; each call gets the same JS_INFO.
   */
  public JsInfo getJsInfo(Context cx) { return JS_INFO; }
  private static final JsInfo JS_INFO = JsInfo.make(BOrd.make("module://webEditors/rc/wb/links/OrdChooser.js"), BWebEditorsJsBuild.TYPE);
  
}
