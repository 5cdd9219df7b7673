// Stand-in for the host framework: a pane of tabs, one widget a tab.
package javax.baja.ui.pane;

import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;

public class BTabbedPane extends BWidget
{
  /** A tab with that label showing the widget. */
  public void addPane(BLabel label, BWidget content)
  {
    BWidget tab = new BWidget() { protected String describe() { return "tab: " + label.getText(); } };
    tab.add("content", content);
    add("tab?", tab);
  }
}
