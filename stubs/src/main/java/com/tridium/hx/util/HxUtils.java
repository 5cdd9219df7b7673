// Stand-in for the host framework: script helpers of HTML views: the page updates itself now or after a delay.
package com.tridium.hx.util;

import javax.baja.hx.HxOp;
import javax.baja.sys.BRelTime;

public final class HxUtils
{
  private HxUtils() {}

  public static void forceUpdate(HxOp op) { op.getHtmlWriter().w("hx.update();"); }

  public static void forceUpdate(BRelTime delay, HxOp op)
  {
    op.getHtmlWriter().w("setTimeout(function(){hx.update();},").w(String.valueOf(delay.getMillis())).w(");");
  }
}
