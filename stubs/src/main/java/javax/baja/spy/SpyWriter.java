// Stand-in for the host framework: writes a diagnostics page as plain HTML.
package javax.baja.spy;

import java.io.PrintWriter;
import java.io.Writer;

public class SpyWriter extends PrintWriter
{
  public SpyWriter(Writer out) { super(out); }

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

  public void startProps(String title) { startTable(true); trTitle(title, 2); }
}
