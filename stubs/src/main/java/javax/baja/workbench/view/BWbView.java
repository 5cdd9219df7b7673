// Stand-in for the host framework: a workbench view; the host loads the value it views and shows its content widget.
package javax.baja.workbench.view;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;

public abstract class BWbView
  extends BWidget
{
  /** Called by the host to show the value in this view. */
  public final void loadValue(BObject value, Context cx)
  {
    this.value = value;
    try { doLoadValue(value, cx); }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new IllegalStateException(e); }
  }

  protected abstract void doLoadValue(BObject value, Context cx) throws Exception;

  public BObject getCurrentValue() { return value; }

  /** The shell the view is shown in, or null. */
  public javax.baja.workbench.BWbShell getWbShell() { return javax.baja.workbench.BWbShell.getWbShell(this); }

  /** Called by the host when the user leaves the view. */
  public void deactivated() {}

  public void setContent(BWidget content)
  {
    if (get("content") != null) remove("content");
    add("content", content);
  }

  /** Runs the command of the button with that label, as the user's click; a disabled command is refused. */
  public void invokeCommand(String label) throws Exception { javax.baja.ui.UserInput.click(this, label); }

  private BObject value;
}
