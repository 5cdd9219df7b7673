// Stand-in for the host framework: a server-side HTML view; it writes its page and handles the events of its commands.
package javax.baja.hx;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BObject;

public abstract class BHxView extends BObject
{
  /** Writes the HTML of the view for the op's target. */
  public abstract void write(HxOp op) throws Exception;

  /** Writes the script that brings the page up to date. */
  public void update(HxOp op) throws Exception {}

  /** Makes the command known, so that the events the page sends reach it. */
  public void registerEvent(Command command)
  {
    command.id = events.size();
    events.add(command);
  }

  /** The registered command of an event id, or null. */
  public Command getEvent(String id)
  {
    for (Command c : events) if (c.getId().equals(id)) return c;
    return null;
  }

  private final List<Command> events = new ArrayList<>();

  /** The title of the page: the display name of the target. */
  public String getPageTitle(HxOp op)
  {
    BObject o = op.get();
    return o instanceof javax.baja.sys.BComplex ? ((javax.baja.sys.BComplex)o).getDisplayName(op) : String.valueOf(o);
  }
}
