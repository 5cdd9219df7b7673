// Stand-in for the host framework: a widget of a view that edits part of its value and reports when it is modified.
package javax.baja.workbench;

import javax.baja.sys.Action;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BWbPlugin extends BWidget
{
  public static final Topic pluginModified = newTopic(0, null);
  public static final Action setModified = newAction(0, null);

  public void doSetModified() { modified = true; fire(pluginModified, null); }
  public void setModified() { invoke(setModified, null, null); }
  public void clearModified() { modified = false; }
  public boolean isModified() { return modified; }

  public void setContent(BWidget content)
  {
    if (get("content") != null) remove("content");
    add("content", content);
  }

  private boolean modified;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbPlugin.class);
}
