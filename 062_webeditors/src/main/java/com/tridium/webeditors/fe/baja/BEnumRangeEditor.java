/*
 * Singleton enum-range editor that names EnumRangeEditor.js in the webEditors build. Unlike the
 * plainer editors, it also implements the compact form-factor interface besides mini and offline.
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

public class BEnumRangeEditor extends BSingleton 
  implements BIJavaScript, BIFormFactorMini, BIFormFactorCompact, BIOffline
{
  /**
   * Shared instance; there is no per-instance state to set up.
   */
  public static final BEnumRangeEditor INSTANCE = new BEnumRangeEditor();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumRangeEditor.class);
  
  /**
   * The context never changes the answer: JS_INFO is returned as is.
   */
  public JsInfo getJsInfo(Context cx) { return JS_INFO; }
  private static final JsInfo JS_INFO = JsInfo.make(BOrd.make("module://webEditors/rc/fe/baja/EnumRangeEditor.js"), BWebEditorsJsBuild.TYPE);
  
}
