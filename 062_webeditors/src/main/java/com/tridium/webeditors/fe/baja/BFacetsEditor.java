/*
 * Singleton facets editor that names FacetsEditor.js within the webEditors built bundle. It
 * implements the compact, mini and offline form interfaces.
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

public class BFacetsEditor extends BSingleton 
  implements BIJavaScript, BIFormFactorMini, BIFormFactorCompact, BIOffline
{
  /**
   * Stateless shared instance used in place of new objects.
   */
  public static final BFacetsEditor INSTANCE = new BFacetsEditor();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFacetsEditor.class);

  /**
   * Yields the same JsInfo for every context, since cx goes unread.
   */
  public JsInfo getJsInfo(Context cx) { return JS_INFO; }
  private static final JsInfo JS_INFO = JsInfo.make(BOrd.make("module://webEditors/rc/fe/baja/FacetsEditor.js"), BWebEditorsJsBuild.TYPE);
  
}
