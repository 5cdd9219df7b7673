// Stand-in for the host framework: the editor of a password, a text field whose text is the password.
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BTextField;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BPasswordFE extends BWbFieldEditor
{
  public BPasswordFE()
  {
    setContent(field);
    linkTo("lk0", field, BTextField.textModified, setModified);
    linkTo("lk1", field, BTextField.actionPerformed, actionPerformed);
  }

  public BTextField getField() { return field; }

  protected void doLoadValue(BObject value, Context cx) { field.setText(((javax.baja.security.BPassword)value).getValue()); }

  protected BObject doSaveValue(BObject value, Context cx) throws CannotSaveException
  {
    try { return javax.baja.security.BPassword.make(field.getText()); }
    catch (Exception e) { throw new CannotSaveException(e.getMessage()); }
  }

  protected void doSetReadonly(boolean readonly) { field.setEditable(!readonly); }

  private final BTextField field = new BTextField("", 20);
}
