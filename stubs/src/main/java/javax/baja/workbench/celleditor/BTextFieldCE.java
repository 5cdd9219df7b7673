// Stand-in for the host framework: a table cell editor typed in a text field.
package javax.baja.workbench.celleditor;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BTextField;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BTextFieldCE extends BWbFieldEditor
{
  public BTextFieldCE() { add("text", field); linkTo("textLink", field, BTextField.textModified, setModified); }

  public BTextField getTextField() { return field; }

  protected void doLoadValue(BObject value, Context cx) throws Exception { field.setText(valueToString(value, cx)); }

  protected String valueToString(BObject value, Context cx) { return value.toString(); }

  private final BTextField field = new BTextField("", 20);
}
