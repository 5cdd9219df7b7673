/*
 * Singleton editor for time ranges that only reports where its browser code lives:
 * AbsTimeRangeEditor.js, resolved through the webEditors built bundle.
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

public class BAbsTimeRangeEditor extends BSingleton 
  implements BIJavaScript, BIFormFactorMini, BIOffline
{
  /**
   * The one shared instance; it carries no fields of its own.
   */
  public static final BAbsTimeRangeEditor INSTANCE = new BAbsTimeRangeEditor();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbsTimeRangeEditor.class);

  /**
   * Returns the same static JsInfo whatever the context holds.
   */
  public JsInfo getJsInfo(Context cx) { return JS_INFO; }
  private static final JsInfo JS_INFO = JsInfo.make(BOrd.make("module://webEditors/rc/fe/baja/AbsTimeRangeEditor.js"), BWebEditorsJsBuild.TYPE);

}
