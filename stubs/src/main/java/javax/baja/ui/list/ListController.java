// Stand-in for the host framework: handles the user's input on a list widget; a release on an item selects it.
package javax.baja.ui.list;

import javax.baja.ui.event.BMouseEvent;

public class ListController
{
  protected void itemReleased(BMouseEvent event, int itemIndex) { list.setSelectedIndex(itemIndex); }

  /** The user clicks the item at that index. */
  public void click(int itemIndex) { itemReleased(null, itemIndex); }

  BList list;

  // Added for the platform daemon views (040).
  public BList getList() { return list; }
  public void focusGained(javax.baja.ui.event.BFocusEvent event) {}
}
