/*
 * Singleton editor for confirming a password whose only job is to name ConfirmPasswordEditor.js
 * and the webEditors build that carries it.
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

public class BConfirmPasswordEditor extends BSingleton 
  implements BIJavaScript, BIFormFactorMini, BIOffline
{
  /**
   * Single shared instance; the class stores nothing per instance.
   */
  public static final BConfirmPasswordEditor INSTANCE = new BConfirmPasswordEditor();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConfirmPasswordEditor.class);
  
  /**
   * Context-free: every call, even with a null cx, returns the same JsInfo.
   */
  public JsInfo getJsInfo(Context cx) { return JS_INFO; }
  private static final JsInfo JS_INFO = JsInfo.make(BOrd.make("module://webEditors/rc/fe/baja/ConfirmPasswordEditor.js"), BWebEditorsJsBuild.TYPE);
}
