// Stand-in for the host framework: writes XML text (UTF-8 to a stream, or to a writer), with escaping.
package javax.baja.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class XWriter extends Writer
{
  public XWriter(OutputStream out) { this(new OutputStreamWriter(out, StandardCharsets.UTF_8)); }
  public XWriter(Writer out) { this.out = out; }

  public XWriter w(Object s) { try { out.write(String.valueOf(s)); } catch (IOException e) { throw new java.io.UncheckedIOException(e); } return this; }
  public XWriter safe(String s) { return w(safeToString(s, false)); }

  static String escape(String s)
  {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** The text with &amp; &lt; &gt; &quot; &#39; escaped (and line breaks when escapeWhitespace). */
  public static String safeToString(String s, boolean escapeWhitespace)
  {
    if (s == null) return "";
    String t = escape(s).replace("'", "&#39;");
    return escapeWhitespace ? t.replace("\n", "&#x0a;").replace("\r", "&#x0d;") : t;
  }

  public void write(char[] buf, int off, int len) throws IOException { out.write(buf, off, len); }
  public void flush() throws IOException { out.flush(); }
  public void close() { try { out.close(); } catch (IOException e) { throw new java.io.UncheckedIOException(e); } }

  protected final Writer out;
}
