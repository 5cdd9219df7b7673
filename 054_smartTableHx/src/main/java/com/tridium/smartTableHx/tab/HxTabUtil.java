package com.tridium.smartTableHx.tab;

import javax.baja.hx.HxOp;
import javax.baja.hx.HxUtil;

/** Script helpers of tabs: safe string literals, and events that act on one element when another changes. */
public final class HxTabUtil
{
  private HxTabUtil() {}

  /** The text as the inside of a script string literal. */
  public static String safe(String s) { return HxUtil.escapeJsStringLiteral(s); }

  /**
   * On event {@code evt} of element {@code src}, does {@code action} on element {@code target}: with
   * HIDE_ELEM it is hidden while the value of src is {@code value}, shown otherwise. With CALL_NOW the
   * action also runs when the page loads.
   */
  public static void addEvent(String evt, String action, String when, String src, String target, String value, HxOp op)
  {
    String fn = "function(){var s=document.getElementById('" + safe(src) + "'),t=document.getElementById('" + safe(target) + "');"
      + "if(s&&t){" + action.replace("$VALUE", safe(value)) + "}}";
    StringBuilder b = new StringBuilder("(function(){var f=").append(fn).append(";var s=document.getElementById('")
      .append(safe(src)).append("');if(s)s.addEventListener('").append(safe(evt)).append("',f);");
    if (CALL_NOW.equals(when)) b.append("f();");
    op.addOnload(b.append("})();").toString());
  }

  public static final String HIDE_ELEM = "t.style.display=(s.value=='$VALUE')?'none':'';";
  public static final String CALL_NOW = "now";
  public static final String CALL_LATER = "later";
}
