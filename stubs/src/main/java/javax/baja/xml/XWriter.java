// Stand-in for the host framework: writes XML text (UTF-8) to a stream.
package javax.baja.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class XWriter
  extends OutputStreamWriter
{
  public XWriter(OutputStream out) { super(out, StandardCharsets.UTF_8); }

  static String escape(String s)
  {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
