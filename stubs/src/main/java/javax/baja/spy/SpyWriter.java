// Stand-in for the host framework: writes diagnostic tables of name/value rows as plain text.
package javax.baja.spy;

import java.io.PrintWriter;
import java.io.Writer;

public class SpyWriter extends PrintWriter
{
  public SpyWriter(Writer out) { super(out); }

  public void startProps() {}
  public void endProps() { println(); }
  public void trTitle(String title, int span) { println("== " + title); }
  public void prop(Object name, Object value) { println(name + ": " + value); }
  public void prop(Object name, int value) { prop(name, (Object)value); }
  public void prop(Object name, boolean value) { prop(name, (Object)value); }
}
