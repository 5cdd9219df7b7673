// Stand-in for the host framework: a pane with a top, center and bottom widget.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

/**
 * Keeps one widget per edge slot; setting a slot replaces its earlier widget.
 */
public class BEdgePane
  extends BWidget
{
  public void setTop(BWidget w) { put("top", w); }
  public void setCenter(BWidget w) { put("center", w); }
  public void setBottom(BWidget w) { put("bottom", w); }

  private void put(String name, BWidget w)
  {
    if (get(name) != null) remove(name);
    add(name, w);
  }

  public void setLeft(BWidget w) { put("left", w); }
  public void setRight(BWidget w) { put("right", w); }
  public BEdgePane() {}
  public BEdgePane(BWidget top, BWidget bottom, BWidget left, BWidget right, BWidget center)
  {
    if (top != null) setTop(top);
    if (bottom != null) setBottom(bottom);
    if (left != null) setLeft(left);
    if (right != null) setRight(right);
    if (center != null) setCenter(center);
  }
}
