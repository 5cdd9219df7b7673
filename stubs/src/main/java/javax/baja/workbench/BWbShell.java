// Stand-in for the host framework: the workbench window around the open view: its active ord, refresh and save commands and hyperlinks.
package javax.baja.workbench;

import javax.baja.naming.BOrd;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.view.BWbComponentView;

public class BWbShell
{
  public BWbShell(BOrd activeOrd) { this.activeOrd = activeOrd; }

  public BOrd getActiveOrd() { return activeOrd; }
  /** The ord last linked to. */
  public BOrd getHyperlink() { return hyperlink; }
  /** The window goes to the ord (printed, where the shell plays the window). */
  public void hyperlink(BOrd ord) { hyperlink = ord; System.out.println("hyperlink: " + ord); }

  public Command getRefreshCommand()
  {
    return new Command(view, "Refresh") { public CommandArtifact doInvoke() { view.loadValue(view.getCurrentValue(), null); return null; } };
  }

  public Command getSaveCommand()
  {
    return new Command(view, "Save") { public CommandArtifact doInvoke() throws Exception { ((BWbComponentView)view).saveValue(); return null; } };
  }

  /** The view this shell shows. */
  public void setView(javax.baja.workbench.view.BWbView view) { this.view = view; }

  private final BOrd activeOrd;
  private BOrd hyperlink;
  private javax.baja.workbench.view.BWbView view;

  { SHELLS.add(this); }
  private static final java.util.Set<BWbShell> SHELLS = java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>()));

  /** The shell that shows the widget as its view, or null. */
  public static BWbShell getWbShell(javax.baja.ui.BWidget widget)
  {
    synchronized (SHELLS) { for (BWbShell s : SHELLS) if (s.view == widget) return s; }
    return null;
  }
}
