// Stand-in for the host framework: a pane laying its widgets out in a row.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;

public class BFlowPane
  extends BWidget
{
  public void setAlign(BHalign align) { this.align = align; }

  private BHalign align = BHalign.left;

  public void setVgap(int gap) { this.vgap = gap; }
  private int vgap;

  // Added for the platform daemon views (040).
  public BFlowPane() {}
  public BFlowPane(BHalign align) { this.align = align; }
}
