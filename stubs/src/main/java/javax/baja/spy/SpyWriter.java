// Stand-in for the host framework: writes a spy page (an HTML table of properties).
package javax.baja.spy;

import java.io.Writer;

import javax.baja.io.HtmlWriter;

public class SpyWriter extends HtmlWriter
{
  public SpyWriter(Writer out) { super(out); }

  public SpyWriter w(Object s) { super.w(s); return this; }
  public SpyWriter safe(String s) { super.safe(s); return this; }

  public void startProps() { w("<table class='spy-props'>\n"); }
  public void endProps() { w("</table>\n"); }
  public void trTitle(String title, int span) { w("<tr><th colspan='").w(span).w("'>").safe(title).w("</th></tr>\n"); }

  public void prop(Object name, Object value)
  {
    w("<tr class='spy-prop'><td class='spy-prop-name'>").safe(String.valueOf(name))
      .w("</td><td class='spy-prop-value'>").safe(String.valueOf(value)).w("</td></tr>\n");
  }
}
