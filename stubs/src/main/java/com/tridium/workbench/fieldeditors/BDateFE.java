// Stand-in for the host framework: the editor of a date and time, a text field holding the time encoded (its date is what the callers keep).
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BTextField;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BDateFE extends BWbFieldEditor
{
  public BDateFE()
  {
    setContent(field);
    linkTo("lk0", field, BTextField.textModified, setModified);
    linkTo("lk1", field, BTextField.actionPerformed, actionPerformed);
  }

  public BDateFE(BAbsTime value) { this(); loadValue(value); }

  public BTextField getField() { return field; }

  protected void doLoadValue(BObject value, Context cx) { field.setText(((BAbsTime)value).encodeToString()); }

  protected BObject doSaveValue(BObject value, Context cx) throws CannotSaveException
  {
    try { return BAbsTime.NULL.decodeFromString(field.getText().trim()); }
    catch (Exception e) { throw new CannotSaveException(e.getMessage()); }
  }

  protected void doSetReadonly(boolean readonly) { field.setEditable(!readonly); }

  private final BTextField field = new BTextField("", 20);
}
