/*
 * Singleton field editor, marked with the mini form-factor and offline interfaces, that sends the
 * browser to CompositeAbsTimeEditor.js in the compat folder of the webEditors build.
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

public class BAbsTimeEditor extends BSingleton 
  implements BIJavaScript, BIFormFactorMini, BIOffline
{
  /**
   * Shared instance; the class holds no per-instance state.
   */
  public static final BAbsTimeEditor INSTANCE = new BAbsTimeEditor();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbsTimeEditor.class);

  /**
   * cx is never read, so any context, null included, yields JS_INFO.
   */
  public JsInfo getJsInfo(Context cx) { return JS_INFO; }
  private static final JsInfo JS_INFO = JsInfo.make(BOrd.make("module://webEditors/rc/fe/baja/compat/CompositeAbsTimeEditor.js"), BWebEditorsJsBuild.TYPE);

}
