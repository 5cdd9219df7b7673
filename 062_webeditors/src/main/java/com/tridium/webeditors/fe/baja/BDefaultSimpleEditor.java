/*
 * Singleton fallback-style editor, going by the script it names, that points the browser at
 * DefaultSimpleEditor.js loaded through the webEditors built bundle.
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

public class BDefaultSimpleEditor extends BSingleton 
    implements BIJavaScript, BIFormFactorMini, BIOffline
{
  /**
   * Shared instance with no state of its own.
   */
  public static final BDefaultSimpleEditor INSTANCE = new BDefaultSimpleEditor();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDefaultSimpleEditor.class);

  /**
   * Context is unused, so the returned JsInfo never varies between calls.
   */
  public JsInfo getJsInfo(Context cx) { return JS_INFO; }
  private static final JsInfo JS_INFO = JsInfo.make(BOrd.make("module://webEditors/rc/fe/baja/DefaultSimpleEditor.js"), BWebEditorsJsBuild.TYPE);

}
