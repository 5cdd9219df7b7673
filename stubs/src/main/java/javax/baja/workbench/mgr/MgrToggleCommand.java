// Stand-in for the host framework: a manager command that is on or off (e.g. learn mode).
package javax.baja.workbench.mgr;

import javax.baja.ui.BWidget;

public class MgrToggleCommand extends MgrCommand
{
  public MgrToggleCommand(BWidget owner, String label) { super(owner, label); }

  public void setSelected(boolean selected) { this.selected = selected; }
  public boolean isSelected() { return selected; }

  private boolean selected;
}
