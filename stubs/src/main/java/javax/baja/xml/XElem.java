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
}
