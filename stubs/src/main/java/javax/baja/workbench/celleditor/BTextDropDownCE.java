// Stand-in for the host framework: a table cell editor typed in a field or picked from a drop-down list.
package javax.baja.workbench.celleditor;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Slot;
import javax.baja.sys.Subscriber;
import javax.baja.ui.BTextDropDown;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BTextDropDownCE extends BWbFieldEditor
{
  public static final Action dropDownModified = newAction(0, null);
  public static final Action textModified = newAction(0, null);

  public BTextDropDownCE() { add("dropDown", dropDown); }

  public BTextDropDown getTextDropDown() { return dropDown; }

  /** The item picked goes in the field. */
  public void doDropDownModified()
  {
    Object item = dropDown.getList().getSelectedItem();
    if (item != null) dropDown.getEditor().setText(item.toString());
    doSetModified();
  }
  public void doTextModified() { doSetModified(); }

  protected void doSetReadonly(boolean readonly) { dropDown.getEditor().setEditable(!readonly); }

  /** A link held in a slot of that name; it works until the slot is removed. */
  public void linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    BComponent link = new BComponent();
    add(name, link);
    new Subscriber()
    {
      public void event(BComponentEvent e)
      {
        if (link.getParent() == BTextDropDownCE.this && e.getSlot() == sourceSlot) invoke((Action)targetSlot, null);
      }
    }.subscribe(source);
  }

  /** Removes the slot of that name, if there is one (a link before it is first made). */
  public void remove(String name) { if (get(name) != null) super.remove(name); }

  private final BTextDropDown dropDown = new BTextDropDown();
}
