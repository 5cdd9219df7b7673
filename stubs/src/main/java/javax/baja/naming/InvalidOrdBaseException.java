// Stand-in for the host framework: an ord query resolved against a base it cannot use.
package javax.baja.naming;

public class InvalidOrdBaseException extends UnresolvedException
{
  public InvalidOrdBaseException(String msg) { super(msg); }
}
