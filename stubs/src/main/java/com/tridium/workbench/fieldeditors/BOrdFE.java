// Stand-in for the host framework: the field editor of an ord: a text field holding the ord's text.
package com.tridium.workbench.fieldeditors;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BOrdFE extends BWbFieldEditor
{
  public BOrdFE() { setContent(field); }

  protected void doLoadValue(BObject value, Context cx) { field.setText(value == null ? "" : value.toString()); }
  protected BObject doSaveValue(BObject value, Context cx) { return BOrd.make(field.getText().trim()); }
  protected void doSetReadonly(boolean readonly) { field.setEditable(!readonly); }

  /** The text field of the ord. */
  public BTextField getField() { return field; }

  private final BTextField field = new BTextField("", 40);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrdFE.class);
}
