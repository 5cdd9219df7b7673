// Stand-in for the host framework: helpers of HTML views: the onload script and script-safe strings.
package javax.baja.hx;

import java.io.StringWriter;
import java.io.Writer;

import javax.baja.gx.BImage;
import javax.baja.io.HtmlWriter;

public final class HxUtil
{
  private HxUtil() {}

  /** From here the op writes into the page's onload script; returns what to hand to finishOnloadWriter. */
  public static Writer startOnloadWriter(HxOp op)
  {
    HtmlWriter page = op.page.out;
    StringWriter script = new StringWriter();
    op.page.out = new HtmlWriter(script);
    return new Onload(page, script);
  }

  /** Ends the onload script: it goes into the page as a script run when the page has loaded. */
  public static void finishOnloadWriter(Writer w, HxOp op)
  {
    Onload o = (Onload)w;
    op.page.out.flush();
    op.page.out = o.page;
    o.page.w("<script type='text/javascript'>window.addEventListener('load', function () {").w(o.script.toString()).w("});</script>");
  }

  /** The text as the inside of a script string literal in single or double quotes. */
  public static String escapeJsStringLiteral(String s)
  {
    StringBuilder b = new StringBuilder(s.length());
    for (char c : s.toCharArray())
    {
      switch (c)
      {
        case '\\': b.append("\\\\"); break;
        case '\'': b.append("\\'"); break;
        case '"': b.append("\\\""); break;
        case '\n': b.append("\\n"); break;
        case '\r': b.append("\\r"); break;
        case '<': b.append("\\u003c"); break;
        case '>': b.append("\\u003e"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  /** Writes an image tag of the image, with the extra attributes. */
  public static void makeImageJS(BImage image, String attrs, String onClick, String title, HxOp op)
  {
    HtmlWriter out = op.getHtmlWriter();
    out.w("<img src='/ord?").safe(String.valueOf(image.getOrd())).w("'");
    if (attrs != null) out.w(" ").w(attrs);
    if (onClick != null) out.w(" onclick='").w(onClick).w("'");
    if (title != null) out.w(" title='").safe(title).w("'");
    out.w("/>");
  }

  private static final class Onload extends Writer
  {
    Onload(HtmlWriter page, StringWriter script) { this.page = page; this.script = script; }
    public void write(char[] c, int off, int len) { script.write(c, off, len); }
    public void flush() {}
    public void close() {}
    final HtmlWriter page;
    final StringWriter script;
  }

  /** The quote of string literals in event handlers (attributes are in single quotes). */
  public static String getOuterQuote(HxOp op) { return "\""; }
  /** The quote of string literals in scripts the page runs. */
  public static String getInnerQuote(HxOp op) { return "'"; }
  /** True when the op answers a posted event (scripts are written as the answer, not run on load). */
  public static boolean isPost(HxOp op) { return op.page.form != null; }
  /** The text safe inside HTML and script string literals. */
  public static String encodeText(String s) { return s == null ? "" : org.owasp.encoder.Encode.forJavaScript(org.owasp.encoder.Encode.forHtml(s)); }
}
