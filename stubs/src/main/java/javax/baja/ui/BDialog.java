// Stand-in for the host framework: dialogs of a headless workbench. Messages print on standard output;
// questions take the answers that the user gave with the command (see answer), in turn.
package javax.baja.ui;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class BDialog extends BWidget
{
  public static final int OK = 1, CANCEL = 2, YES = 4, NO = 8;

  public static void error(Object owner, String msg) { System.out.println("error: " + msg); }

  public static void info(Object owner, String msg) { System.out.println("info: " + msg); }

  /**
   * Asks the question. With yes/no options, "yes" (or "y") gives YES, "cancel" CANCEL when offered, anything
   * else NO; with ok/cancel options, "yes", "y" or "ok" gives OK and anything else CANCEL.
   */
  public static int confirm(Object owner, String title, String msg, int options)
  {
    String a = ask(title + ": " + msg + " [yes/no]").trim().toLowerCase();
    if ((options & (YES | NO)) == 0) return yes(a) ? OK : CANCEL;
    if (yes(a)) return YES;
    if ((options & CANCEL) != 0 && a.equals("cancel")) return CANCEL;
    return NO;
  }

  /** Whether the answer accepts: "yes", "y" or "ok", in any case. */
  private static boolean yes(String a) { return a.equalsIgnoreCase("yes") || a.equalsIgnoreCase("y") || a.equalsIgnoreCase("ok"); }

  /** The answers to the questions that the next command asks, in turn. */
  public static void answer(String... answers)
  {
    ANSWERS.clear();
    ANSWERS.addAll(Arrays.asList(answers));
  }

  /** Prints the question and takes the next answer; none left is an empty answer. */
  public static String ask(String prompt)
  {
    String a = ANSWERS.isEmpty() ? "" : ANSWERS.poll();
    System.out.println(prompt + " > " + a);
    return a;
  }

  private static final Deque<String> ANSWERS = new ArrayDeque<>();

  public static int confirm(Object owner, String title, String msg) { return confirm(owner, title, msg, YES | NO); }

  // Added for the EDE dialogs (006).
  public static final int OK_CANCEL = OK | CANCEL;

  /**
   * Shows the content (printed) and asks for the button: "ok" (or "yes", "y") gives OK, anything else CANCEL;
   * an answer that is an act of the user on the content's widgets (see UserInput) is done first.
   */
  public static int open(Object owner, String title, Object content, int buttons)
  {
    System.out.print(content instanceof BWidget ? ((BWidget)content).dump() : content + "\n");
    while (true)
    {
      String a = ask(title + " [ok/cancel]").trim();
      if (!act(content, a)) return yes(a) ? OK : CANCEL;
    }
  }

  /** Does the answer when it is an act of the user on the content's widgets (see UserInput); an act that fails prints its error. */
  public static boolean act(Object content, String answer)
  {
    try { return content instanceof BWidget && UserInput.act((BWidget)content, java.util.Arrays.asList(answer.split("\\s+"))); }
    catch (Exception e) { error(null, e.getMessage()); return true; }
  }

  public BDialog() {}
  public BDialog(Object owner, String title, boolean modal) { this.owner = owner; this.title = title; }

  public static final Object WARNING_ICON = "warning";

  /** Shows the message and asks for the button (the icon and the details only add to the text). */
  public static int open(Object owner, String title, Object content, int buttons, Object icon, String details)
  {
    return open(owner, title, details == null ? content : content + "\n" + details, buttons);
  }

  public void setContent(BWidget content) { if (get("content") != null) remove("content"); add("content", content); }
  public BWidget getContent() { return (BWidget)get("content"); }
  public void setDefaultButton(BButton button) { defaultButton = button; }
  public void setResizable(boolean resizable) {}
  public void setBoundsCenteredOnOwner() {}
  public boolean isOpen() { return open; }
  public void close() { open = false; }

  /** Shows the dialog until it closes: "ok" presses the default button, an act works on its widgets, anything else closes it. */
  public void open()
  {
    open = true;
    if (getContent() != null) System.out.print(getContent().dump());
    while (open)
    {
      String a = ask(title + " [ok/cancel]").trim();
      if (act(getContent(), a)) continue;
      if (defaultButton != null && yes(a)) defaultButton.fire(BButton.actionPerformed, null);
      else close();
    }
  }

  private Object owner;
  private String title;
  private BButton defaultButton;
  private boolean open;
  public javax.baja.sys.Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BDialog.class);

  public static void info(Object owner, String title, Object details) { info(owner, title + ": " + details); }
  public static void error(Object owner, String title, String details, Throwable cause) { error(owner, title + ": " + details + (cause == null ? "" : " (" + cause + ")")); }

  // Added for the platform daemon views (040): messages and questions whose content is a widget (printed as it holds).
  public static void message(Object owner, String title, Object content) { info(owner, title + ": " + text(content)); }
  public static void error(Object owner, String title, Object content) { error(owner, title + ": " + text(content)); }
  public static int confirm(Object owner, String title, Object content, int options) { return confirm(owner, title, text(content), options); }
  private static String text(Object content) { return content instanceof BWidget ? "\n" + ((BWidget)content).dump() : String.valueOf(content); }
}
