/*
 * Singleton frozen-enum editor that names FrozenEnumEditor.js from the webEditors build. It also
 * publishes one string constant.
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

public class BFrozenEnumEditor extends BSingleton 
    implements BIJavaScript, BIFormFactorMini, BIOffline
{
  /**
   * Shared stateless instance.
   */
  public static final BFrozenEnumEditor INSTANCE = new BFrozenEnumEditor();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFrozenEnumEditor.class);

  /**
   * JS_INFO is built once at class load; cx does not affect it.
   */
  public JsInfo getJsInfo(Context cx) { return JS_INFO; }
  private static final JsInfo JS_INFO = JsInfo.make(BOrd.make("module://webEditors/rc/fe/baja/FrozenEnumEditor.js"), BWebEditorsJsBuild.TYPE);
  
  /**
   * Public constant holding the name uxValidOptions; nothing in this class reads it, so it is kept
   * for other code to share one spelling.
   */
  public static final String UX_VALID_OPTIONS = "uxValidOptions";
  
}
