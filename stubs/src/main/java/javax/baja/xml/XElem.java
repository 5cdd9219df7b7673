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

  // Content, typed attribute reads and writing (added for the platform module).
  public String name() { return name; }
  public String get(String key) { String v = attrs.get(key); if (v == null) throw new XException("Missing attribute " + key + " of <" + name + ">"); return v; }
  public String get(String key, String def) { String v = attrs.get(key); return v == null ? def : v; }
  public int geti(String key, int def) { String v = attrs.get(key); return v == null ? def : Integer.parseInt(v); }
  public long getl(String key, long def) { String v = attrs.get(key); return v == null ? def : Long.parseLong(v); }
  public boolean getb(String key, boolean def) { String v = attrs.get(key); return v == null ? def : Boolean.parseBoolean(v); }
  /** The index of the attribute, or -1. */
  public int attrIndex(String key) { int i = 0; for (String k : attrs.keySet()) { if (k.equals(key)) return i; ++i; } return -1; }
  public String attrValue(int index) { return new java.util.ArrayList<>(attrs.values()).get(index); }
  public String[] attrNames() { return attrs.keySet().toArray(new String[0]); }
  public XElem addContent(XElem kid) { kids.add(kid); return this; }
  public void removeContent(XElem kid) { kids.remove(kid); }
  public XElem[] elems() { return kids.toArray(new XElem[0]); }
  public XElem[] elems(String n) { return kids.stream().filter(k -> k.name.equals(n)).toArray(XElem[]::new); }
  /** The first child element of that name, or null. */
  public XElem elem(String n) { for (XElem k : kids) if (k.name.equals(n)) return k; return null; }
  public XText text() { return text == null ? null : new XText(text); }
  public XElem setText(String t) { text = t; return this; }

  /** A deep copy. */
  public XElem copy()
  {
    XElem c = new XElem(name);
    c.attrs.putAll(attrs);
    c.text = text;
    for (XElem k : kids) c.kids.add(k.copy());
    return c;
  }

  public void write(XWriter out) { write(out, 0); }

  private void write(XWriter out, int indent)
  {
    out.indent(indent).w("<").w(name);
    for (Map.Entry<String, String> a : attrs.entrySet()) { out.w(" ").w(a.getKey()).w("=\""); out.safe(a.getValue()); out.w("\""); }
    if (kids.isEmpty() && text == null) { out.w("/>\n"); return; }
    out.w(">");
    if (text != null) out.safe(text);
    if (kids.isEmpty()) { out.w("</").w(name).w(">\n"); return; }
    out.w("\n");
    for (XElem k : kids) k.write(out, indent + 1);
    out.indent(indent).w("</").w(name).w(">\n");
  }

  private final java.util.List<XElem> kids = new java.util.ArrayList<>();
  private String text;

  // Text, namespaces and file writing (added for the library module).
  public XElem addText(String t) { text = text == null ? t : text + t; return this; }
  public void defineDefaultNs(String uri) { addAttr("xmlns", uri); }
  public XNs defineNs(String prefix, String uri) { addAttr("xmlns:" + prefix, uri); return new XNs(prefix, uri); }
  public XElem addAttr(XNs ns, String key, String value) { return addAttr(ns.prefix + ":" + key, value); }

  /** Writes the document (prolog and this element) to the file. */
  public void write(java.io.File f) throws java.io.IOException
  {
    try (XWriter out = new XWriter(f)) { out.prolog(); write(out); }
  }
  public XElem setAttr(String key, String value) { attrs.put(key, value); return this; }

  public void dump() { XWriter out = new XWriter(System.out); write(out); out.flush(); }
  public int geti(String key) { return Integer.parseInt(get(key)); }
}
