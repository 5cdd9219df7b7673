// Stand-in for the host framework: a pane that bounds the size of one widget.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BConstrainedPane extends BWidget
{
  public BConstrainedPane(BWidget content) { add("content", content); }

  public void setMinWidth(double w) { minWidth = w; }
  public void setMaxHeight(double h) { maxHeight = h; }

  private double minWidth, maxHeight = Double.MAX_VALUE;
}
