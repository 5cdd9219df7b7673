// Stand-in for the host framework: a drop-down: a list that opens under a field.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.list.BList;

public class BDropDown extends BWidget
{
  public static final Topic valueModified = newTopic(0, null);

  public BList getList() { return list; }

  /** The user picks an item of the list. */
  public void select(int i) { list.setSelectedIndex(i); fire(valueModified, null); }

  protected String describe() { return "dropDown: " + list.getItemCount() + " items"; }

  private final BList list = new BList();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDropDown.class);
}
