// Stand-in for the host framework: thrown when work is posted to a component that is not running.
package javax.baja.sys;

public class NotRunningException extends BajaRuntimeException
{
  public NotRunningException() { super("not running"); }
  public NotRunningException(String msg) { super(msg); }
}
