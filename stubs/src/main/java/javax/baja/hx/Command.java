// Stand-in for the host framework: a command of an HTML view, invoked from the page by an event.
package javax.baja.hx;

public abstract class Command
{
  public Command(BHxView view) { this.view = view; }

  public BHxView getView() { return view; }
  public String getId() { return view.getClass().getSimpleName() + "." + id; }

  /** The script that sends this command's event for the op's scope. */
  public String getInvokeCode(HxOp op)
  {
    return "hx.fireEvent(\"" + getId() + "\", \"" + op.getPath() + "\");";
  }

  /** Runs on the event; writes the script that answers it. */
  public abstract void handle(HxOp op) throws Exception;

  private final BHxView view;
  int id;
}
