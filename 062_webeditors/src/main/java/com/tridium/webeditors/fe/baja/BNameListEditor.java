/*
 * Singleton name-list editor that points to NameListEditor.js in the webEditors build. Besides
 * mini and offline, it is also marked for the compact form factor.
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

public class BNameListEditor extends BSingleton 
  implements BIJavaScript, BIFormFactorMini, BIFormFactorCompact, BIOffline
{
  /**
   * The single stateless instance callers share.
   */
  public static final BNameListEditor INSTANCE = new BNameListEditor();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNameListEditor.class);

  /**
   * cx is not consulted, so the JsInfo is identical on each call.
   */
  public JsInfo getJsInfo(Context cx) { return JS_INFO; }
  private static final JsInfo JS_INFO = JsInfo.make(BOrd.make("module://webEditors/rc/fe/baja/NameListEditor.js"), BWebEditorsJsBuild.TYPE);

}
