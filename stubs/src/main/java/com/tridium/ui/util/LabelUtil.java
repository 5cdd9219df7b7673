// Stand-in for the host framework: adds a "text:" label and its widget to a two-column grid.
package com.tridium.ui.util;

import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.LexiconText;

public final class LabelUtil
{
  private LabelUtil() {}

  public static void addLabelWidgetPair(BGridPane grid, LexiconText label, BWidget widget)
  {
    addLabelWidgetPair(grid, label.getText(), widget);
  }

  public static void addLabelWidgetPair(BGridPane grid, String label, BWidget widget)
  {
    grid.add(null, new BLabel(label + ":"));
    grid.add(null, widget);
  }

  /** A label of the text, bold or plain (040). */
  public static BLabel makeLabel(LexiconText text, boolean bold) { return new BLabel(text.getText()); }
}
