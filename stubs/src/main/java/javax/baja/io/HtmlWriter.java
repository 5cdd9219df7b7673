// Stand-in for the host framework: a writer of HTML text.
package javax.baja.io;

import java.io.Writer;

import javax.baja.xml.XWriter;

public class HtmlWriter extends XWriter
{
  public HtmlWriter(Writer out) { super(out); }

  public HtmlWriter w(Object s) { super.w(s); return this; }
  public HtmlWriter safe(String s) { super.safe(s); return this; }
  public HtmlWriter attr(String name, String value) { return w(" ").w(name).w("='").safe(value).w("'"); }
  public HtmlWriter append(CharSequence s) { return w(s); }
}
