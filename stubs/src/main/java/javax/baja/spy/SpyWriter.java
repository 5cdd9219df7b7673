// Stand-in for the host framework: writes a diagnostics page as plain HTML.
package javax.baja.spy;

import java.io.PrintWriter;
import java.io.Writer;

public class SpyWriter extends PrintWriter
{
  public SpyWriter(Writer out) { super(out); }

  /**
   * The border flag is ignored in this stub, so every table is written as a bare table tag, unlike
   * the framework's writer, which gives the table a border when the flag is true.
   */
  public SpyWriter startTable(boolean border) { print("<table>\n"); return this; }
  public SpyWriter endTable() { print("</table>\n"); return this; }
  public SpyWriter trTitle(Object title, int span) { print("<tr><th colspan='" + span + "'>" + title + "</th></tr>\n"); return this; }
  public SpyWriter tr(Object a) { print("<tr><td>" + a + "</td></tr>\n"); return this; }
  public SpyWriter tr(Object a, Object b) { print("<tr><td>" + a + "</td><td>" + b + "</td></tr>\n"); return this; }
  public SpyWriter tr(Object a, Object b, Object c) { print("<tr><td>" + a + "</td><td>" + b + "</td><td>" + c + "</td></tr>\n"); return this; }
  public SpyWriter w(Object s) { print(s); return this; }

  public void startProps() { startTable(true); }
  public void endProps() { endTable(); }
  public void prop(Object name, Object value) { tr(name, value); }
  public void prop(Object name, int value) { tr(name, value); }
  public void prop(Object name, boolean value) { tr(name, value); }

  public SpyWriter safe(String s) { print(javax.baja.xml.XWriter.safeToString(s, false)); return this; }

  /** A link to a page relative to this one. */
  public String href(String page) { return page; }

  /** The per-runtime token that guards the links of pages that change state. */
  private static final String CSRF = Long.toHexString(new java.security.SecureRandom().nextLong());
  public static String addCsrfToken(String name) { return name + "~" + CSRF; }
  public static boolean verifyNameAndCsrfToken(String slot, String name) { return slot != null && slot.equals(addCsrfToken(name)); }
  public static String getNameWithoutCsrfToken(String slot) { int i = slot.indexOf('~'); return i < 0 ? slot : slot.substring(0, i); }
  public void startProps(String title) { startTable(true); trTitle(title, 2); }

  public SpyWriter th(Object s) { print("<th>" + s + "</th>"); return this; }
}
