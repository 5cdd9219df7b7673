// Stand-in for the host framework: an XML namespace (prefix and uri) defined on an element.
package javax.baja.xml;

public final class XNs
{
  public XNs(String prefix, String uri) { this.prefix = prefix; this.uri = uri; }

  public final String prefix;
  public final String uri;
}
