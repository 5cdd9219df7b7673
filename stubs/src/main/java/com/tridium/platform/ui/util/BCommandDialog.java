// Stand-in for the host framework: a dialog with a row of command buttons. Headless, it prints its content and asks which
// button to press (by label, BDialog.ask) until one closes it; an empty answer cancels (0); an act (see UserInput) works on the content.
package com.tridium.platform.ui.util;

import javax.baja.gx.BInsets;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

public final class BCommandDialog
{
  private BCommandDialog() {}

  public static int open(BWidget owner, String title, BWidget content, DialogCommand[] commands, Object icon, BInsets contentInsets, BInsets buttonInsets)
  {
    while (true)
    {
      System.out.print(content.dump());
      StringBuilder labels = new StringBuilder();
      for (DialogCommand c : commands) labels.append(labels.length() > 0 ? "/" : "").append(c.getLabel()).append(c.isEnabled() ? "" : " (disabled)");
      String a = BDialog.ask(title + " [" + labels + "]").trim();
      if (a.isEmpty()) return 0;
      if (BDialog.act(content, a)) continue;
      for (DialogCommand c : commands)
        if (c.getLabel().equalsIgnoreCase(a) && c.isEnabled())
        {
          c.closed = false;
          try { c.doInvoke(); } catch (Exception e) { CommandUtil.error(c, e); }
          if (c.closed) return c.getResult();
        }
    }
  }
}
