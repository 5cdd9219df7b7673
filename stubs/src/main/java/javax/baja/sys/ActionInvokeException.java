// Stand-in for the host framework: wraps what an action's code threw.
package javax.baja.sys;

public class ActionInvokeException extends BajaRuntimeException
{
  public ActionInvokeException(Throwable cause) { super(cause.toString(), cause); }
}
