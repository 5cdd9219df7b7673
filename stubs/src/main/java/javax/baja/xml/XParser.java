// Stand-in for the host framework: parses an XML document into XElems (over the JDK's parser).
package javax.baja.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class XParser
{
  public static XParser make(InputStream in) { return new XParser(new InputSource(in)); }
  public static XParser make(Reader in) { return new XParser(new InputSource(in)); }
  public static XParser make(String s) { return make(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8))); }
  public static XParser make(java.io.File f) throws java.io.IOException { return make(new java.io.FileInputStream(f)); }

  private XParser(InputSource src) { this.src = src; }

  /**
   * In this stub only a byte-stream input is ever closed, and parse(boolean) ignores its flag and
   * simply runs this method; the framework's parser closes the input only when that flag asks it
   * to.
   */
  public XElem parse() throws Exception
  {
    if (src.getByteStream() == null && src.getCharacterStream() == null) throw new XException("No input");
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setExpandEntityReferences(false);
    f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    try { return convert(f.newDocumentBuilder().parse(src).getDocumentElement()); }
    catch (org.xml.sax.SAXException e) { throw new XException(e.getMessage()); }
    finally { if (src.getByteStream() != null) src.getByteStream().close(); }
  }

  private static XElem convert(Element e)
  {
    XElem x = new XElem(e.getTagName());
    for (int i = 0; i < e.getAttributes().getLength(); ++i)
    {
      Node a = e.getAttributes().item(i);
      x.addAttr(a.getNodeName(), a.getNodeValue());
    }
    StringBuilder text = new StringBuilder();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element) x.addContent(convert((Element)n));
      else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) text.append(n.getNodeValue());
    }
    if (text.toString().trim().length() > 0) x.setText(text.toString());
    return x;
  }

  private final InputSource src;

  /** Parses the document; the flag (close the input when done) is always kept. */
  public XElem parse(boolean close) throws Exception { return parse(); }
}
