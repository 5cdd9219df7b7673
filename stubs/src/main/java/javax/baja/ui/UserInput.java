// Stand-in for the host framework: the user's hand on the widgets of a window: types into text fields, ticks check boxes, selects rows and clicks buttons.
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;

import javax.baja.ui.event.BFocusEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.table.BTable;

public final class UserInput
{
  /**
   * Runs one act on the widgets of the window: "type <n> <text>" (the n-th text field, from 0, in the order
   * printed, typed over its text through its controller where it has one, then left: it loses the focus), "tick <label>" (a check box), "select <n> <row>..." (a click on rows of the n-th table, list or drop-down), "click <label>"
   * (a button), "drag <n> <from> <to>" (the mouse takes the n-th slider at from and moves to to, a pixel at a time).
   * False when the words are no act.
   */
  public static boolean act(BWidget window, List<String> words) throws Exception
  {
    if (words.size() < 2) return false;
    switch (words.get(0))
    {
      case "type":
      {
        BTextField f = nth(window, BTextField.class, Integer.parseInt(words.get(1)));
        if (!f.isEditable() || !f.isEnabled()) throw new IllegalStateException("text field " + words.get(1) + " is read only");
        String text = String.join(" ", words.subList(2, words.size()));
        if (f.getController() == null) { f.setText(text); f.fire(BTextField.textModified, null); }
        else f.getController().type(text);
        f.fireFocusEvent(new BFocusEvent(BFocusEvent.FOCUS_LOST, f, false));
        return true;
      }
      case "tick": click(labelled(window, BCheckBox.class, String.join(" ", words.subList(1, words.size())), "check box")); return true;
      case "click": click(window, words.get(1)); return true;
      case "select":
      {
        BWidget w = nth(window, BWidget.class, Integer.parseInt(words.get(1)));
        int[] rows = words.subList(2, words.size()).stream().mapToInt(Integer::parseInt).toArray();
        if (w instanceof BTable)
        {
          BTable table = (BTable)w;
          table.getSelection().deselectAll();
          for (int r : rows)
          {
            table.getSelection().select(r);
            if (table.getController() != null) table.getController().mouseReleased(new BMouseEvent(0, table, 0, 0, 0, 1, false), r, 0);
          }
        }
        else if (w instanceof BList && ((BList)w).getController() != null && rows.length == 1) ((BList)w).getController().click(rows[0]);
        else if (w instanceof BList) ((BList)w).setSelectedIndices(rows);
        else if (w instanceof BListDropDown) ((BListDropDown)w).select(rows[0]);
        else ((BDropDown)w).select(rows[0]);
        return true;
      }
      case "drag":
      {
        BSlider s = nth(window, BSlider.class, Integer.parseInt(words.get(1)));
        int from = Integer.parseInt(words.get(2)), to = Integer.parseInt(words.get(3));
        for (int x = from; ; x += Integer.signum(to - from))
        {
          s.mouseDragged(new BMouseEvent(0, s, 0, s.isHorizontal() ? x : 0, s.isHorizontal() ? 0 : s.getHeight() - x, 0, false));
          if (x == to) return true;
        }
      }
      default: return false;
    }
  }

  /** Clicks the button with that label; a disabled one is refused. */
  public static void click(BWidget window, String label) throws Exception
  {
    click(labelled(window, BButton.class, label, "command"));
  }

  /** The first button of the kind with that label, in the order printed. */
  private static BButton labelled(BWidget window, Class<? extends BButton> kind, String label, String what)
  {
    for (BButton b : all(window, kind, new ArrayList<>())) if (b.getCommand().getLabel().equals(label)) return b;
    throw new IllegalArgumentException("No " + what + " " + label);
  }

  private static void click(BButton b) throws Exception
  {
    if (!b.isEnabled() || !b.getCommand().isEnabled()) throw new IllegalStateException("command " + b.getCommand().getLabel() + " is disabled");
    b.getCommand().doInvoke();
    b.fire(BButton.actionPerformed, null);
  }

  /** The n-th widget of the kind (a table, list or drop-down for BWidget) in the order printed. */
  private static <T extends BWidget> T nth(BWidget window, Class<T> kind, int n)
  {
    List<T> l = all(window, kind, new ArrayList<>());
    if (kind == BWidget.class) l.removeIf(w -> !(w instanceof BTable || w instanceof BList || w instanceof BListDropDown || w instanceof BDropDown));
    if (n < 0 || n >= l.size()) throw new IllegalArgumentException("No " + (kind == BWidget.class ? "table or list" : kind.getSimpleName()) + " " + n);
    return l.get(n);
  }

  private static <T extends BWidget> List<T> all(BWidget w, Class<T> kind, List<T> list)
  {
    if (kind.isInstance(w)) list.add(kind.cast(w));
    for (BWidget c : w.getChildren(BWidget.class)) all(c, kind, list);
    return list;
  }

  private UserInput() {}
}
