// Stand-in for the host framework: reads a nav file: XML whose nested <node name= displayName= description= ord= icon=>
// elements make the tree; the document's first node is the root.
package javax.baja.nav;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.BIcon;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NavFileDecoder
{
  public NavFileDecoder(BIFile file) { this.file = file; }

  public BNavFileSpace decodeDocument() throws Exception
  {
    Element doc;
    try (java.io.InputStream in = file.getInputStream())
    {
      doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }
    Element first = doc.getTagName().equals("node") ? doc : child(doc);
    if (first == null) throw new java.io.IOException("No node in nav file " + file.getFileName());
    return new BNavFileSpace(node(first));
  }

  private static BNavFileSpace.Node node(Element e)
  {
    BNavFileSpace.Node n = new BNavFileSpace.Node(e.getAttribute("name"), attr(e, "displayName"), attr(e, "description"),
      e.hasAttribute("ord") ? BOrd.make(e.getAttribute("ord")) : BOrd.NULL, e.hasAttribute("icon") ? BIcon.make(e.getAttribute("icon")) : BIcon.NULL);
    for (Node k = e.getFirstChild(); k != null; k = k.getNextSibling())
      if (k instanceof Element && ((Element)k).getTagName().equals("node")) n.kids.add(node((Element)k));
    return n;
  }

  private static Element child(Element e)
  {
    for (Node k = e.getFirstChild(); k != null; k = k.getNextSibling())
      if (k instanceof Element && ((Element)k).getTagName().equals("node")) return (Element)k;
    return null;
  }

  private static String attr(Element e, String name) { return e.hasAttribute(name) ? e.getAttribute(name) : null; }

  private final BIFile file;
}
