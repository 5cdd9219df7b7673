// Stand-in for the host framework: commands bound to a table's selection, enabled by their policy as the selection changes.
package com.tridium.platform.ui.util;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.ui.Command;

public class CommandBindings
{
  /** Lets the owner decide the enabled state from the state the binding gives. */
  public interface Support
  {
    void setBoundCommandEnabled(Command command, boolean bindingBasedState);
  }

  public void addCommand(Command command, BCommandEnablePolicy policy) { commands.put(command, policy); command.setEnabled(policy.isEnabled(0)); }
  public void setSupport(Support support) { this.support = support; }
  public Command[] getCommands() { return commands.keySet().toArray(new Command[0]); }

  /** Called as the selection changes to that many rows. */
  public void selectionChanged(int selected)
  {
    for (Map.Entry<Command, BCommandEnablePolicy> e : commands.entrySet())
    {
      boolean state = e.getValue().isEnabled(selected);
      if (support != null) support.setBoundCommandEnabled(e.getKey(), state);
      else e.getKey().setEnabled(state);
    }
  }

  private final Map<Command, BCommandEnablePolicy> commands = new LinkedHashMap<>();
  private Support support;
}
