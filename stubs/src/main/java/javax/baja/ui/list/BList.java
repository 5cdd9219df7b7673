// Stand-in for the host framework: a list of items with a selection.
package javax.baja.ui.list;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.baja.ui.BWidget;

public class BList extends BWidget
{
  public void addItem(Object item) { items.add(item); }
  public void removeAllItems() { items.clear(); selected.clear(); }
  public int getItemCount() { return items.size(); }
  public Object getItem(int i) { return items.get(i); }

  public void setSelectedIndex(int i) { selected.clear(); if (i >= 0 && i < items.size()) selected.add(i); changed(); }
  public void setSelectedIndices(int... indices) { selected.clear(); for (int i : indices) if (i >= 0 && i < items.size()) selected.add(i); changed(); }
  public int getSelectedIndex() { return selected.isEmpty() ? -1 : selected.first(); }
  public Object getSelectedItem() { return selected.isEmpty() ? null : items.get(selected.first()); }

  public Object[] getSelectedItems()
  {
    List<Object> l = new ArrayList<>();
    for (int i : selected) l.add(items.get(i));
    return l.toArray();
  }

  protected String describe()
  {
    StringBuilder s = new StringBuilder("list:");
    for (int i = 0; i < items.size(); ++i) s.append(selected.contains(i) ? " [" + text(items.get(i)) + "]" : " " + text(items.get(i)));
    return s.toString();
  }

  /** A component shows by its display name, any other item by its own text. */
  private static String text(Object item) { return item instanceof javax.baja.sys.BComponent ? ((javax.baja.sys.BComponent)item).getDisplayName(null) : String.valueOf(item); }

  private final List<Object> items = new ArrayList<>();
  private final TreeSet<Integer> selected = new TreeSet<>();

  // Model, controller and selection (added for the library module).
  public void setModel(DefaultListModel m) { removeAllItems(); model = m; m.list = this; for (Object o : m.items) addItem(o); }
  public DefaultListModel getModel() { return model; }
  void removeItemAt(int i) { items.remove(i); selected.clear(); }
  void setItemAt(int i, Object item) { items.set(i, item); }
  public void setController(ListController c) { controller = c; c.list = this; }
  public ListController getController() { return controller; }
  public void setMultipleSelection(boolean multiple) { this.multiple = multiple; }
  public Selection getSelection() { return new Selection(); }

  /** The selected items of the list. */
  public class Selection
  {
    /** The index of the (first) selected item, or -1. */
    public int getItem() { return getSelectedIndex(); }
    /** The indices of the selected items. */
    public int[] getItems() { return getSelectedIndices(); }
    public void deselectAll() { selected.clear(); changed(); }
  }

  private DefaultListModel model;
  private ListController controller;
  private boolean multiple = true;

  // Selection model (added for the platform daemon views, 040).
  public void setSelection(ListSelection s) { selectionModel = s; s.list = this; }
  public int[] getSelectedIndices() { return selected.stream().mapToInt(Integer::intValue).toArray(); }
  private void changed() { if (selectionModel != null) selectionModel.selectionChanged(); }
  private ListSelection selectionModel;
}
