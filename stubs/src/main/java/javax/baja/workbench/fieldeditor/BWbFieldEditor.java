// Stand-in for the host framework: a field editor, the widget that shows and edits one value. The
// host loads the value, the user edits the widgets, the host saves the value back.
package javax.baja.workbench.fieldeditor;

import java.util.function.Consumer;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.ui.BWidget;

public abstract class BWbFieldEditor extends javax.baja.workbench.BWbEditor
{
  public static final Topic pluginModified = newTopic(0, null);
  public static final Topic actionPerformed = newTopic(0, null);
  public static final Action setModified = newAction(0, null);

  public void setModified() { invoke(setModified, null, null); }
  public void doSetModified() { modified = true; fire(pluginModified, null); }
  public boolean isModified() { return modified; }

  public final void loadValue(BObject value) { loadValue(value, null); }
  public final void loadValue(BObject value, Context cx)
  {
    this.value = value;
    try { doLoadValue(value, cx); }
    catch (Exception e) { throw new IllegalStateException(e); }
    modified = false;
  }

  public final BObject saveValue() throws Exception { return saveValue(null); }
  public final BObject saveValue(Context cx) throws Exception
  {
    value = doSaveValue(value, cx);
    modified = false;
    return value;
  }

  public BObject getCurrentValue() { return value; }

  public final void setReadonly(boolean readonly) { this.readonly = readonly; doSetReadonly(readonly); }
  public boolean isReadonly() { return readonly; }

  protected void doLoadValue(BObject value, Context cx) throws Exception {}
  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return value; }
  protected void doSetReadonly(boolean readonly) {}

  public void setContent(BWidget content)
  {
    if (get("content") != null) remove("content");
    add("content", content);
  }

  /** Links the source's topic (or property) to this editor's action or topic. */
  public void linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    new Subscriber()
    {
      public void event(BComponentEvent e)
      {
        if (e.getSlot() != sourceSlot) return;
        if (targetSlot instanceof Action)
          invoke((Action)targetSlot, ((Action)targetSlot).getParameterDefault() == null ? null : e.getValue());
        else fire((Topic)targetSlot, e.getValue());
      }
    }.subscribe(source);
  }

  /** The editor for the value: the facets' fieldEditor type, else the first editor registered on the value's type. */
  public static BWbFieldEditor makeFor(BObject value, BFacets facets)
  {
    String spec = facets == null ? null : facets.gets(BFacets.FIELD_EDITOR, null);
    if (spec != null) return (BWbFieldEditor)Sys.getType(spec).getInstance();
    for (javax.baja.agent.AgentInfo a : value.getAgents(null).list())
    {
      BObject o = a.getInstance();
      if (o instanceof BWbFieldEditor) return (BWbFieldEditor)o;
    }
    return null;
  }

  /**
   * Opens a dialog with the editor of the value; the user (the dialog handler, when one is set, else the
   * answers of the shell command, see BDialog) edits it, and OK saves it. Null when there is no editor or the handler cancels.
   */
  public static BObject dialog(BWidget owner, String title, BObject value, BFacets facets) throws Exception
  {
    BWbFieldEditor fe = makeFor(value, facets);
    if (fe == null) return null;
    fe.loadValue(value);
    if (dialogHandler != null) dialogHandler.accept(fe);
    else if (javax.baja.ui.BDialog.open(owner, title, fe, javax.baja.ui.BDialog.OK_CANCEL) != javax.baja.ui.BDialog.OK) return null;
    return fe.isCancelled() ? null : fe.saveValue();
  }

  /** Plays the user of the next dialogs: edits the editor's widgets, or cancels it. */
  public static Consumer<BWbFieldEditor> dialogHandler;
  public void cancel() { cancelled = true; }
  boolean isCancelled() { return cancelled; }

  private BObject value;
  private boolean modified, readonly, cancelled;
}
