/*
 * Final singleton ORD-list editor that names OrdListEditor.js in the webEditors build. It is
 * marked for mini, compact and offline use, and its private constructor keeps it to one instance.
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

public final class BOrdListEditor
  extends BSingleton
  implements BIJavaScript, BIFormFactorMini, BIFormFactorCompact, BIOffline
{

  /**
   * Private, so no second instance can be made outside this class.
   */
  private BOrdListEditor() {}

  /**
   * Created before TYPE is assigned, since static fields are set in textual order.
   */
  public static final BOrdListEditor INSTANCE = new BOrdListEditor();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrdListEditor.class);
  /**
   * Same JsInfo for every context; cx is never read.
   */
  @Override public JsInfo getJsInfo(Context cx) { return jsInfo; }
  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://webEditors/rc/fe/baja/OrdListEditor.js"), BWebEditorsJsBuild.TYPE);

}
