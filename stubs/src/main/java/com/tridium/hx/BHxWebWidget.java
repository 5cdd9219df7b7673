// Stand-in for the host framework: the HTML view that hosts a web widget; its style sheets.
package com.tridium.hx;

import javax.baja.hx.HxOp;
import javax.baja.naming.BOrd;

public final class BHxWebWidget
{
  private BHxWebWidget() {}

  public static final BOrd coreThemeCss = BOrd.make("module://hx/rc/theme/coreTheme.css");
  public static final BOrd uxThemeCss = BOrd.make("module://hx/rc/theme/uxTheme.css");

  public static void addUxThemeStyleSheet(HxOp op) { op.addStyleSheet(uxThemeCss); }
}
