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

  /** The command that a double click on an item runs. */
  public void setDoubleClickCommand(Command command) { doubleClick = command; }
  public Command getDoubleClickCommand() { return doubleClick; }
  private Command doubleClick;

  /** Tells the bindings about the selection of its list. */
  public static class ListSelection extends javax.baja.ui.list.ListSelection
  {
    public ListSelection(CommandBindings bindings) { this.bindings = bindings; }
    public void setCommandEnabledStates() { bindings.selectionChanged(getList() == null ? 0 : getList().getSelectedIndices().length); }
    protected void selectionChanged() { setCommandEnabledStates(); }
    private final CommandBindings bindings;
  }

  /** The controller of a list whose commands these bindings hold. */
  public static class ListController extends javax.baja.ui.list.ListController
  {
    public ListController(CommandBindings bindings) { this.bindings = bindings; }
    public void setTransferWidget(javax.baja.ui.BWidget w) { transferWidget = w; }
    private final CommandBindings bindings;
    private javax.baja.ui.BWidget transferWidget;
  }
}
