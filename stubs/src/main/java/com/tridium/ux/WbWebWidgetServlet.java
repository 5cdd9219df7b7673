// Stand-in for the host framework: what a browser page needs to start a web widget: its script id and the built bundles to load first.
package com.tridium.ux;

import javax.baja.hx.HxOp;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

public final class WbWebWidgetServlet
{
  private WbWebWidgetServlet() {}

  public static WebWidgetInitInfo getWebWidgetInitInfo(BIJavaScript widget, HxOp op)
  {
    JsInfo info = widget.getJsInfo(op);
    String ord = String.valueOf(info.getJsOrd());
    String id = ord.startsWith("module://") ? "nmodule/" + ord.substring(9).replaceAll("\\.js$", "") : ord;
    String built = info.getBuildType() == null ? null : String.valueOf(info.getBuildType());
    return new WebWidgetInitInfo(id, built == null ? new String[0] : new String[] { built });
  }

  public static final class WebWidgetInitInfo
  {
    WebWidgetInitInfo(String jsId, String[] builtJsIds) { this.jsId = jsId; this.builtJsIds = builtJsIds; }
    public String getJsId() { return jsId; }
    public String[] getBuiltJsIds() { return builtJsIds; }
    private final String jsId;
    private final String[] builtJsIds;
  }
}
