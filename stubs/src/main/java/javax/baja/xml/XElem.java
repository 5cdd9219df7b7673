// Stand-in for the host framework: an XML element with attributes.
package javax.baja.xml;

import java.util.LinkedHashMap;
import java.util.Map;

public class XElem
{
  public XElem(String name) { this.name = name; }

  public XElem addAttr(String key, String value) { attrs.put(key, value); return this; }

  public String toString()
  {
    StringBuilder s = new StringBuilder("<").append(name);
    for (Map.Entry<String, String> a : attrs.entrySet()) s.append(' ').append(a.getKey()).append("=\"").append(a.getValue()).append('"');
    return s.append("/>").toString();
  }

  private final String name;
  private final Map<String, String> attrs = new LinkedHashMap<>();

  /** The index of the attribute, or -1. */
  public int attrIndex(String key) { return new java.util.ArrayList<>(attrs.keySet()).indexOf(key); }

  public String attrValue(int index) { return new java.util.ArrayList<>(attrs.values()).get(index); }

  /** The first child element of that name, or null. */
  public XElem elem(String name)
  {
    for (XElem e : content) if (e.name.equals(name)) return e;
    return null;
  }

  public XElem[] elems() { return content.toArray(new XElem[0]); }

  public XElem addContent(XElem child) { content.add(child); return this; }

  /** A deep copy. */
  public XElem copy()
  {
    XElem c = new XElem(name);
    c.attrs.putAll(attrs);
    for (XElem e : content) c.content.add(e.copy());
    return c;
  }

  public void write(XWriter out) throws java.io.IOException { write(out, 0); }

  private void write(XWriter out, int indent) throws java.io.IOException
  {
    String pad = " ".repeat(indent);
    out.write(pad + "<" + name);
    for (Map.Entry<String, String> a : attrs.entrySet()) out.write(" " + a.getKey() + "=\"" + XWriter.escape(a.getValue()) + "\"");
    if (content.isEmpty()) { out.write("/>\n"); return; }
    out.write(">\n");
    for (XElem e : content) e.write(out, indent + 2);
    out.write(pad + "</" + name + ">\n");
  }

  private final java.util.List<XElem> content = new java.util.ArrayList<>();
}
