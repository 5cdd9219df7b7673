// Stand-in for the host framework: a table cell editor showing its value on a button that opens a dialog to edit it.
package javax.baja.workbench.celleditor;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BButton;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public abstract class BButtonCE extends BWbFieldEditor
{
  public BButtonCE()
  {
    add("button", new BButton(new Command(this, "Edit")
    {
      public CommandArtifact doInvoke() throws Exception
      {
        BObject v = dialog();
        if (v != null) { value = v; doSetModified(); }
        return null;
      }
    }));
  }

  /** Opens the dialog; the value edited, or null when cancelled. */
  protected abstract BObject dialog() throws Exception;

  protected void doLoadValue(BObject value, Context cx) throws Exception { this.value = value; this.cx = cx; }
  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return this.value; }

  public Context getCurrentContext() { return cx; }
  /** The name of the property edited, from the context's "propertyName" facet. */
  public String getPropertyName() { Object p = cx == null ? null : cx.getFacet("propertyName"); return p == null ? "" : p.toString(); }

  protected BObject value;
  private Context cx;
}
