// Stand-in for the host framework: no agent of the kind asked for is registered on the type.
package javax.baja.agent;

import javax.baja.sys.BajaRuntimeException;

public class NoSuchAgentException extends BajaRuntimeException
{
  public NoSuchAgentException(String msg) { super(msg); }
}
