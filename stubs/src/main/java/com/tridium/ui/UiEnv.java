// Stand-in for the host framework: the UI environment (the bubble help shown at the mouse).
package com.tridium.ui;

import javax.baja.ui.BWidget;

public class UiEnv
{
  public static UiEnv get() { return INSTANCE; }

  public void updateBubbleHelp(BWidget owner, double x, double y, String text) { bubbleHelp = text; }
  public String getBubbleHelp() { return bubbleHelp; }

  private volatile String bubbleHelp;
  private static final UiEnv INSTANCE = new UiEnv();
}
