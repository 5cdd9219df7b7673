// Stand-in for the host framework: a pane that scrolls one widget.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BScrollBarPolicy;

public class BScrollPane extends BWidget
{
  public BScrollPane(BWidget content) { add("content", content); }

  public void setHpolicy(BScrollBarPolicy p) { hpolicy = p; }
  public void setVpolicy(BScrollBarPolicy p) { vpolicy = p; }

  private BScrollBarPolicy hpolicy = BScrollBarPolicy.asNeeded, vpolicy = BScrollBarPolicy.asNeeded;

  // Added for the platform daemon views (040).
  public void setBorderPolicy(BScrollBarPolicy p) { hpolicy = p; vpolicy = p; }
  public void setViewportBackground(javax.baja.gx.BBrush brush) {}
}
