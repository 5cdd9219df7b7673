// Stand-in for the host framework: an empty widget of a fixed size, to hold space in a pane.
package com.tridium.platform.ui.util;

import javax.baja.ui.BWidget;

public class BBox extends BWidget
{
  public BBox(double width, double height) { setPreferredSize(width, height); }
}
