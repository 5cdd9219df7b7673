// Stand-in for the host framework: toggle commands of which one is selected at a time.
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;

public class ToggleCommandGroup<T extends ToggleCommand>
{
  public void add(T command) { commands.add(command); }

  /** The selected command (the first when several claim it), or null. */
  public T getSelected()
  {
    for (T c : commands) if (c.isSelected()) return c;
    return null;
  }

  private final List<T> commands = new ArrayList<>();
}
