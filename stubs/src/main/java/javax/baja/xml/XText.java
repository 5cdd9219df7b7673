// Stand-in for the host framework: the text content of an XML element.
package javax.baja.xml;

public final class XText
{
  public XText(String s) { this.s = s; }

  public String string() { return s; }
  public String trim() { return s.trim(); }
  public String toString() { return s; }

  private final String s;
}
