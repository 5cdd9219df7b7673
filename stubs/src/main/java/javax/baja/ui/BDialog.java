// Stand-in for the host framework: dialogs of a headless workbench. Messages print on standard output;
// questions take the answers that the user gave with the command (see answer), in turn.
package javax.baja.ui;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class BDialog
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
    boolean yes = a.equals("yes") || a.equals("y") || a.equals("ok");
    if ((options & (YES | NO)) == 0) return yes ? OK : CANCEL;
    if (yes) return YES;
    if ((options & CANCEL) != 0 && a.equals("cancel")) return CANCEL;
    return NO;
  }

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

  /**
   * Opens the content in a dialog; the answer "cancel" cancels it, any other answer but "ok" or none
   * is typed into the content's first text field, and the dialog closes with OK.
   */
  public static int open(Object owner, String title, BWidget content, int options)
  {
    String a = ask(title + " [text/ok/cancel]").trim();
    if (a.equals("cancel")) return CANCEL;
    if (!a.isEmpty() && !a.equals("ok")) firstField(content).setText(a);
    return OK;
  }

  private static BTextField firstField(BWidget w)
  {
    if (w instanceof BTextField) return (BTextField)w;
    for (BWidget k : w.getChildren(BWidget.class)) { BTextField f = firstField(k); if (f != null) return f; }
    return null;
  }
}
