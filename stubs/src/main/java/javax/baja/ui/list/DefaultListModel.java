// Stand-in for the host framework: the items of a list widget; changes show in the list it is set on.
package javax.baja.ui.list;

import java.util.ArrayList;
import java.util.List;

public class DefaultListModel
{
  public void addItem(Object item) { items.add(item); if (list != null) list.addItem(item); }
  public void removeItem(Object item) { int i = items.indexOf(item); if (i < 0) return; items.remove(i); if (list != null) list.removeItemAt(i); }
  public Object getItem(int i) { return items.get(i); }
  public void setItem(int i, Object item) { items.set(i, item); if (list != null) list.setItemAt(i, item); }
  public int getItemCount() { return items.size(); }

  final List<Object> items = new ArrayList<>();
  BList list;
}
