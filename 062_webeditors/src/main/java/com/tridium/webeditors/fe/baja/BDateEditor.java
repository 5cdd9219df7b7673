/*
 * Singleton date editor that maps to PikadayDateEditor.js in the compat folder, packaged in the
 * webEditors built file and marked for mini and offline use.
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

public class BDateEditor extends BSingleton 
    implements BIJavaScript, BIFormFactorMini, BIOffline
{
  /**
   * Shared stateless instance of this editor.
   */
  public static final BDateEditor INSTANCE = new BDateEditor();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDateEditor.class);

  /**
   * Returns the fixed JS_INFO; cx plays no part in the result.
   */
  public JsInfo getJsInfo(Context cx) { return JS_INFO; }
  private static final JsInfo JS_INFO = JsInfo.make(BOrd.make("module://webEditors/rc/fe/baja/compat/PikadayDateEditor.js"), BWebEditorsJsBuild.TYPE);

}
