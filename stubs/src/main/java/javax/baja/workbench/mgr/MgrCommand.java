// Stand-in for the host framework: a command of a manager's controller, enabled or not, with its flags.
package javax.baja.workbench.mgr;

import javax.baja.ui.BWidget;
import javax.baja.ui.Command;

public class MgrCommand extends Command implements MgrController.IMgrCommand
{
  public MgrCommand(BWidget owner, String label) { super(owner, label, null, null, ""); }

  public void setFlags(int flags) { this.flags = flags; }
  public int getFlags() { return flags; }

  private int flags;
}
