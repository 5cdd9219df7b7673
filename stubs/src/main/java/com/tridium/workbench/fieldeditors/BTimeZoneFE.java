// Stand-in for the host framework: the editor of a time zone, a text field holding its id.
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BTextField;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BTimeZoneFE extends BWbFieldEditor
{
  public BTimeZoneFE()
  {
    setContent(field);
    linkTo("lk0", field, BTextField.textModified, setModified);
    linkTo("lk1", field, BTextField.actionPerformed, actionPerformed);
  }

  public BTextField getField() { return field; }

  protected void doLoadValue(BObject value, Context cx) { field.setText(((javax.baja.timezone.BTimeZone)value).getId()); }

  protected BObject doSaveValue(BObject value, Context cx) throws CannotSaveException
  {
    try { return javax.baja.timezone.BTimeZone.make(field.getText().trim()); }
    catch (Exception e) { throw new CannotSaveException(e.getMessage()); }
  }

  protected void doSetReadonly(boolean readonly) { field.setEditable(!readonly); }

  private final BTextField field = new BTextField("", 20);
}
