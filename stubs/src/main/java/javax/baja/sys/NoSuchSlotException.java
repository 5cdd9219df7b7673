// Stand-in for the host framework: thrown when a slot is not found.
package javax.baja.sys;

public class NoSuchSlotException extends BajaRuntimeException
{
  public NoSuchSlotException() {}
  public NoSuchSlotException(String msg) { super(msg); }
}
