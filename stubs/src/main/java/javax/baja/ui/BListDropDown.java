// Stand-in for the host framework: a drop down that selects one item of its list.
package javax.baja.ui;

import javax.baja.sys.Topic;
import javax.baja.ui.list.BList;

public class BListDropDown extends BWidget
{
  public static final Topic valueModified = newTopic(0, null);
  public static final Topic actionPerformed = newTopic(0, null);

  public BList getList() { return list; }
  public int getSelectedIndex() { return list.getSelectedIndex(); }
  public void setSelectedIndex(int i) { list.setSelectedIndex(i); }
  public Object getSelectedItem() { return list.getSelectedItem(); }

  /** The user picks the item at the index. */
  public void select(int i)
  {
    setSelectedIndex(i);
    fire(valueModified, null);
  }

  protected String describe() { return "dropDown" + (isEnabled() ? "" : " (disabled)") + ": " + getSelectedItem() + " of " + list.getItemCount(); }

  private final BList list = new BList();
  public void setSelectedItem(Object item) { for (int i = 0; i < list.getItemCount(); i++) if (list.getItem(i) == item) list.setSelectedIndex(i); }
}
