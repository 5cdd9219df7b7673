// Stand-in for the host framework: dialogs of a headless workbench. Messages print on standard output;
// questions read their answer as a line of standard input.
package javax.baja.ui;

import java.io.IOException;
import java.io.InputStream;

public class BDialog
{
  public static final int YES = 1, NO = 2, CANCEL = 4;
  public static final int YES_NO = YES | NO;

  public static void error(Object owner, String msg) { System.out.println("error: " + msg); }

  public static void info(Object owner, String msg) { System.out.println("info: " + msg); }

  /** Asks the question; the answer "yes" (or "y") gives YES, "cancel" CANCEL, anything else NO. */
  public static int confirm(Object owner, String title, String msg, int options)
  {
    String a = ask(title + ": " + msg + " [yes/no]").trim().toLowerCase();
    if (a.equals("yes") || a.equals("y")) return YES;
    if ((options & CANCEL) != 0 && a.equals("cancel")) return CANCEL;
    return NO;
  }

  /** Prints the prompt and reads one line of standard input (no further), or "" at its end. */
  public static String ask(String prompt)
  {
    System.out.println(prompt);
    StringBuilder s = new StringBuilder();
    try
    {
      InputStream in = System.in;
      for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') s.append((char)c);
    }
    catch (IOException e) { throw new IllegalStateException(e); }
    return s.toString();
  }
}
