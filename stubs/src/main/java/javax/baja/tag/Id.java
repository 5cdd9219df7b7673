// Stand-in for the host framework: the id of a tag or relation, "namespace:name".
package javax.baja.tag;

/**
 * Ids are equal when their qnames are, and a qname without a colon gives an empty namespace.
 */
public final class Id
{
  public static Id newId(String namespace, String name) { return new Id(namespace, name); }

  public static Id newId(String qname)
  {
    int c = qname.indexOf(':');
    return new Id(c < 0 ? "" : qname.substring(0, c), qname.substring(c + 1));
  }

  private Id(String namespace, String name) { this.namespace = namespace; this.name = name; }

  public String getDictionary() { return namespace; }
  public String getName() { return name; }
  public String getQName() { return namespace.isEmpty() ? name : namespace + ':' + name; }

  public boolean equals(Object o) { return o instanceof Id && ((Id)o).getQName().equals(getQName()); }
  public int hashCode() { return getQName().hashCode(); }
  public String toString() { return getQName(); }

  private final String namespace;
  private final String name;
}
