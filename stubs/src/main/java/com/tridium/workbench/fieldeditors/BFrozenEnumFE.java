// Stand-in for the host framework: the editor of an enum, a drop down of the display tags of its range.
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BListDropDown;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BFrozenEnumFE extends BWbFieldEditor
{
  public BFrozenEnumFE()
  {
    setContent(dropDown);
    linkTo("lk0", dropDown, BListDropDown.valueModified, setModified);
    linkTo("lk1", dropDown, BListDropDown.actionPerformed, actionPerformed);
  }

  public BListDropDown getDropDown() { return dropDown; }

  protected void doLoadValue(BObject value, Context cx)
  {
    BEnum e = (BEnum)value;
    range = e.getRange();
    ordinals = range.getOrdinals();
    dropDown.getList().removeAllItems();
    for (int i = 0; i < ordinals.length; ++i)
    {
      dropDown.getList().addItem(range.getDisplayTag(ordinals[i], cx));
      if (ordinals[i] == e.getOrdinal()) dropDown.setSelectedIndex(i);
    }
  }

  protected BObject doSaveValue(BObject value, Context cx) { return range.get(ordinals[dropDown.getSelectedIndex()]); }

  protected void doSetReadonly(boolean readonly) { dropDown.setEnabled(!readonly); }

  private final BListDropDown dropDown = new BListDropDown();
  private BEnumRange range;
  private int[] ordinals;
}
