// Stand-in for the host framework: a writer of XML text with escaping.
package javax.baja.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class XWriter extends Writer
{
  public XWriter(Writer out) { this.out = out; }
  public XWriter(OutputStream out) { this(new OutputStreamWriter(out, StandardCharsets.UTF_8)); }

  public XWriter w(Object s) { try { out.write(String.valueOf(s)); } catch (IOException e) { throw new java.io.UncheckedIOException(e); } return this; }
  public XWriter safe(String s) { return w(safeToString(s, false)); }

  /** The text with &amp; &lt; &gt; &quot; &#39; escaped (and line breaks when escapeWhitespace). */
  public static String safeToString(String s, boolean escapeWhitespace)
  {
    if (s == null) return "";
    StringBuilder b = new StringBuilder(s.length());
    for (char c : s.toCharArray())
    {
      switch (c)
      {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&#39;"); break;
        case '\n': b.append(escapeWhitespace ? "&#x0a;" : "\n"); break;
        case '\r': b.append(escapeWhitespace ? "&#x0d;" : "\r"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  public void write(char[] buf, int off, int len) throws IOException { out.write(buf, off, len); }
  public void flush() { try { out.flush(); } catch (IOException e) { throw new java.io.UncheckedIOException(e); } }
  public void close() { try { out.close(); } catch (IOException e) { throw new java.io.UncheckedIOException(e); } }

  protected final Writer out;
}
