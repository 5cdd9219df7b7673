// Stand-in for the host framework: the look of widgets (fonts and brushes).
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;

public final class Theme
{
  public static Widget widget() { return WIDGET; }

  public static class Widget
  {
    public BFont getBoldText() { return BFont.make("bold 12pt Sans"); }
    public BBrush getControlShadow() { return BColor.gray.toBrush(); }
    public BBrush getControlHighlight() { return BColor.white.toBrush(); }
    public BFont getTextFont() { return BFont.make("12pt Sans"); }
  }

  private static final Widget WIDGET = new Widget();

  // Added for the platform daemon views (040).
  public static ScrollPane scrollPane() { return new ScrollPane(); }
  public static SliderTheme slider() { return new SliderTheme(); }

  public static class ScrollPane
  {
    public javax.baja.gx.BBrush getControlBackground() { return BColor.white.toBrush(); }
  }
}
