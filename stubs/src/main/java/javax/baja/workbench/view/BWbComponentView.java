// Stand-in for the host framework: a workbench view on one component that the user edits and saves.
package javax.baja.workbench.view;

import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Topic;
import javax.baja.workbench.BWbShell;

public abstract class BWbComponentView extends BWbView
{
  public static final Topic pluginModified = newTopic(0, null);
  public static final Action setModified = newAction(0, null);

  public void doSetModified() { modified = true; }
  public void setModified() { invoke(setModified, null, null); }
  public boolean isModified() { return modified; }

  /** Whether the view marks itself modified on events of its component. */
  protected boolean autoRegisterForComponentEvents = true;

  /** The shell the view is shown in, made for the value's ord when the view loads. */
  public BWbShell getWbShell()
  {
    if (shell == null) shell = BWbShell.getWbShell(this);
    if (shell == null && getCurrentValue() instanceof BComponent)
    {
      BComponent c = (BComponent)getCurrentValue();
      shell = new BWbShell(c.getSlotPath() == null ? BOrd.NULL : c.getAbsoluteOrd());
      shell.setView(this);
    }
    return shell;
  }

  /** Saves the value edited, as the shell's save command. */
  public BObject saveValue() throws Exception
  {
    BObject v = doSaveValue(getCurrentValue(), null);
    modified = false;
    return v;
  }

  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return value; }

  private BWbShell shell;
  private boolean modified;

  /** Hands the events of the component, and of its descendants to that depth, to handleComponentEvent. */
  public void registerForComponentEvents(BComponent c, int depth)
  {
    eventSubscriber.subscribe(c);
    if (depth > 0) for (BComponent k : c.getChildComponents()) registerForComponentEvents(k, depth - 1);
  }
  public void handleComponentEvent(javax.baja.sys.BComponentEvent event) {}
  private final javax.baja.sys.Subscriber eventSubscriber = new javax.baja.sys.Subscriber()
  {
    public void event(javax.baja.sys.BComponentEvent e) { handleComponentEvent(e); }
  };
}
