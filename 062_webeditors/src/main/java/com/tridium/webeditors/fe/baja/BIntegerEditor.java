/*
 * Singleton integer editor that directs the web UI to IntegerEditor.js within the webEditors
 * build, flagged through the mini and offline interfaces.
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

public class BIntegerEditor extends BSingleton 
  implements BIJavaScript, BIFormFactorMini, BIOffline
{
  /**
   * Shared instance with no per-object state.
   */
  public static final BIntegerEditor INSTANCE = new BIntegerEditor();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIntegerEditor.class);

  /**
   * Every call, whatever the context, returns the same JsInfo.
   */
  public JsInfo getJsInfo(Context cx) { return JS_INFO; }
  private static final JsInfo JS_INFO = JsInfo.make(BOrd.make("module://webEditors/rc/fe/baja/IntegerEditor.js"), BWebEditorsJsBuild.TYPE);

}
