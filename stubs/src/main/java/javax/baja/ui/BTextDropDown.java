// Stand-in for the host framework: a drop-down whose field the user may also type in.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTextDropDown extends BDropDown
{
  public BTextDropDown() { add("editor", editor); }

  public BTextField getEditor() { return editor; }

  protected String describe() { return "textDropDown: " + editor.getText() + " (" + getList().getItemCount() + " items)"; }

  private final BTextField editor = new BTextField("", 20);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextDropDown.class);
}
