// Stand-in for the host framework: the editor of a time of day, a text field "hh:mm:ss".
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BObject;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.ui.BTextField;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BTimeFE extends BWbFieldEditor
{
  public BTimeFE()
  {
    setContent(field);
    linkTo("lk0", field, BTextField.textModified, setModified);
    linkTo("lk1", field, BTextField.actionPerformed, actionPerformed);
  }

  public BTextField getField() { return field; }

  protected void doLoadValue(BObject value, Context cx) { field.setText(((BTime)value).toString(cx)); }

  protected BObject doSaveValue(BObject value, Context cx) throws CannotSaveException
  {
    try { return BTime.DEFAULT.decodeFromString(field.getText().trim()); }
    catch (java.io.IOException e) { throw new CannotSaveException(e.getMessage()); }
  }

  protected void doSetReadonly(boolean readonly) { field.setEditable(!readonly); }

  private final BTextField field = new BTextField("", 8);
}
