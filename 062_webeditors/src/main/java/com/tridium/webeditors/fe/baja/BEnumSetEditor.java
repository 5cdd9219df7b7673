/*
 * Singleton enum-set editor that points to EnumSetEditor.js in the webEditors build. It is marked
 * for the compact form factor as well as mini and offline.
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

public class BEnumSetEditor extends BSingleton 
  implements BIJavaScript, BIFormFactorMini, BIFormFactorCompact, BIOffline
{
  /**
   * Single shared instance with no fields of its own.
   */
  public static final BEnumSetEditor INSTANCE = new BEnumSetEditor();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumSetEditor.class);

  /**
   * Always returns the static JS_INFO; cx may be null.
   */
  public JsInfo getJsInfo(Context cx) { return JS_INFO; }
  private static final JsInfo JS_INFO = JsInfo.make(BOrd.make("module://webEditors/rc/fe/baja/EnumSetEditor.js"), BWebEditorsJsBuild.TYPE);
  
}
