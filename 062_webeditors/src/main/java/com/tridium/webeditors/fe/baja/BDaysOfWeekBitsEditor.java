/*
 * Singleton editor for days-of-week bits that directs the web UI to DaysOfWeekBitsEditor.js,
 * bundled in the webEditors build and flagged for mini and offline use.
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

public class BDaysOfWeekBitsEditor extends BSingleton 
  implements BIJavaScript, BIFormFactorMini, BIOffline
{
  /**
   * The single shared object; it holds no data.
   */
  public static final BDaysOfWeekBitsEditor INSTANCE = new BDaysOfWeekBitsEditor();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDaysOfWeekBitsEditor.class);
  
  /**
   * Same JsInfo for every context, because cx is never read.
   */
  public JsInfo getJsInfo(Context cx) { return JS_INFO; }
  private static final JsInfo JS_INFO = JsInfo.make(BOrd.make("module://webEditors/rc/fe/baja/DaysOfWeekBitsEditor.js"), BWebEditorsJsBuild.TYPE);

}
