// Stand-in for the host framework: reads a px file (xml) into the widget tree it names: each element below the
// root is a widget of the type its tag names (module:Type, else a plain widget); attributes set its properties
// ("name" is its slot name); attributes it has no property for are added, ords (scheme:body) as ords.
package javax.baja.ui.px;

import java.io.IOException;
import java.io.InputStream;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.ui.BWidget;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PxDecoder
{
  public PxDecoder(BOrd ord, InputStream in) { this.in = in; }
  public PxDecoder(BIFile file) throws IOException { this(BOrd.NULL, file.getInputStream()); }

  /** The root widget of the document. */
  public BWidget decodeDocument() throws Exception
  {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    Element content = root;
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && ((Element)n).getTagName().equals("content")) content = (Element)n;
    BWidget top = new BWidget();
    children(top, content);
    BWidget[] kids = top.getChildren(BWidget.class);
    return kids.length == 1 ? kids[0] : top;
  }

  public void close() throws IOException { in.close(); }

  private static void children(BWidget parent, Element e) throws Exception
  {
    int i = 0;
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element)) continue;
      Element c = (Element)n;
      BWidget w = widget(c.getTagName());
      NamedNodeMap attrs = c.getAttributes();
      for (int a = 0; a < attrs.getLength(); ++a)
      {
        String k = attrs.item(a).getNodeName(), v = attrs.item(a).getNodeValue();
        if (k.equals("name") || k.startsWith("xmlns")) continue;
        Property p = w.getProperty(k);
        if (p != null && p.getDefaultValue() instanceof BSimple) w.set(p, (BValue)((BSimple)p.getDefaultValue()).decodeFromString(v));
        else if (p == null) w.add(k, v.matches("[a-z]+:.*") ? BOrd.make(v) : BString.make(v));
      }
      children(w, c);
      String name = c.getAttribute("name");
      parent.add(name.isEmpty() ? "w" + i : name, w);
      ++i;
    }
  }

  private static BWidget widget(String tag)
  {
    try
    {
      BObject o = tag.indexOf(':') > 0 ? Sys.getType(tag).getInstance() : null;
      if (o instanceof BWidget) return (BWidget)o;
    }
    catch (Exception ignored) {}
    return new BWidget();
  }

  private final InputStream in;
}
