// Stand-in for the host framework: the field editor of an ord, typed in a text field.
package com.tridium.workbench.fieldeditors;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BTextField;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BOrdFE extends BWbFieldEditor
{
  public BOrdFE() { add("ord", field); }

  protected void doLoadValue(BObject value, Context cx) throws Exception { field.setText(((BOrd)value).encodeToString()); }
  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return BOrd.make(field.getText().trim()); }

  private final BTextField field = new BTextField("", 40);
}
