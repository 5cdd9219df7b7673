// Stand-in for the oBIX toolkit: writes oBIX objects as XML.
package obix.io;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import obix.*;

public class ObixEncoder
{
  public static ObixEncoder make(OutputStream out, Object opts) { return new ObixEncoder(new PrintWriter(out)); }
  public ObixEncoder(Writer w) { this.out = w instanceof PrintWriter ? (PrintWriter)w : new PrintWriter(w); }

  public static String toString(Obj obj)
  {
    StringWriter s = new StringWriter();
    ObixEncoder e = new ObixEncoder(s);
    e.encode(obj);
    e.flush();
    return s.toString();
  }

  public void flush() { out.flush(); }

  public void encode(Obj o) { encode(o, 0); }

  private void encode(Obj o, int indent)
  {
    for (int i = 0; i < indent; i++) out.print(' ');
    out.print("<" + o.getElement());
    attr("name", o.getName());
    attr("href", o.getHref() == null ? null : o.getHref().get());
    attr("is", o.getIs() == null ? null : o.getIs().toString());
    if (o instanceof List && ((List)o).getOf() != null) attr("of", ((List)o).getOf().toString());
    if (o instanceof Val) attr("val", ((Val)o).encodeVal());
    if (o instanceof Abstime) attr("tz", ((Abstime)o).getTz());
    attr("display", o.getDisplay());
    if (o.isNull()) attr("null", "true");
    Obj[] kids = o.list();
    if (kids.length == 0) { out.println("/>"); return; }
    out.println(">");
    for (Obj k : kids) encode(k, indent + 1);
    for (int i = 0; i < indent; i++) out.print(' ');
    out.println("</" + o.getElement() + ">");
  }

  private void attr(String n, String v)
  {
    if (v == null) return;
    out.print(" " + n + "=\"" + v.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"");
  }

  PrintWriter out;
}
