// Stand-in for the oBIX toolkit: reads oBIX XML into objects.
package obix.io;

import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import obix.*;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ObixDecoder
{
  public static Obj decode(InputStream in) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    return decode(f.newDocumentBuilder().parse(in).getDocumentElement());
  }

  public static Obj decodeString(String s)
  {
    try { return decode(new java.io.ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.UTF_8))); }
    catch (Exception e) { throw new RuntimeException(e); }
  }

  static Obj decode(Element e)
  {
    Obj o = Obj.make(e.getTagName());
    if (e.hasAttribute("name")) o.setName(e.getAttribute("name"));
    if (e.hasAttribute("href")) o.setHref(new Uri(e.getAttribute("href")));
    if (e.hasAttribute("is")) o.setIs(new Contract(e.getAttribute("is")));
    if (e.hasAttribute("display")) o.setDisplay(e.getAttribute("display"));
    if (e.hasAttribute("null")) o.setNull("true".equals(e.getAttribute("null")));
    if (o instanceof List && e.hasAttribute("of")) ((List)o).setOf(new Contract(e.getAttribute("of")));
    if (o instanceof Val && e.hasAttribute("val")) ((Val)o).decodeVal(e.getAttribute("val"));
    if (o instanceof Abstime && e.hasAttribute("tz")) ((Abstime)o).setTz(e.getAttribute("tz"));
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element) o.add(decode((Element)n));
    return o;
  }
}
