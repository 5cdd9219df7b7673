/*
 * Singleton boolean editor that, through the JavaScript, mini form-factor and offline interfaces,
 * points the web UI at BooleanEditor.js within the webEditors build.
 */
package com.tridium.webeditors.fe.baja;

import com.tridium.webeditors.BWebEditorsJsBuild;

import javax.baja.naming.BOrd;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIFormFactorMini;
import javax.baja.web.BIOffline;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

public class BBooleanEditor extends BSingleton 
  implements BIJavaScript, BIFormFactorMini, BIOffline
{
  /**
   * Shared stateless instance that callers use in place of new objects.
   */
  public static final BBooleanEditor INSTANCE = new BBooleanEditor();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBooleanEditor.class);

  /**
   * The context is ignored; each call returns JS_INFO.
   */
  public JsInfo getJsInfo(Context cx) { return JS_INFO; }
  private static final JsInfo JS_INFO = JsInfo.make(BOrd.make("module://webEditors/rc/fe/baja/BooleanEditor.js"), BWebEditorsJsBuild.TYPE);

}
