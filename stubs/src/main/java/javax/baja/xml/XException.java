// Stand-in for the host framework: an XML syntax or content error.
package javax.baja.xml;

public class XException extends RuntimeException
{
  public XException(String msg) { super(msg); }
  public XException(String msg, Throwable cause) { super(msg, cause); }
}
