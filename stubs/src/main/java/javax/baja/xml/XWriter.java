// Stand-in for the host framework: writes XML text (UTF-8) to a stream.
package javax.baja.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public class XWriter extends PrintWriter
{
  public XWriter(OutputStream out) { super(new OutputStreamWriter(out, StandardCharsets.UTF_8)); }
  public XWriter(File f) throws IOException { this(new FileOutputStream(f)); }
  public XWriter(java.io.Writer out) { super(out); }

  public XWriter w(Object s) { print(s); return this; }

  public XWriter safe(String s)
  {
    for (char c : s.toCharArray())
      switch (c)
      {
        case '<': print("&lt;"); break;
        case '>': print("&gt;"); break;
        case '&': print("&amp;"); break;
        case '"': print("&quot;"); break;
        case '\n': print("&#10;"); break;
        default: print(c);
      }
    return this;
  }

  public XWriter indent(int n) { for (int i = 0; i < n; ++i) print("  "); return this; }

  /** The text with &amp; &lt; &gt; &quot; &#39; escaped (and line breaks when escapeWhitespace). */
  public static String safeToString(String s, boolean escapeWhitespace)
  {
    if (s == null) return "";
    String t = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    return escapeWhitespace ? t.replace("\n", "&#x0a;").replace("\r", "&#x0d;") : t;
  }

  public XWriter prolog() { w("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); return this; }
}
