// Stand-in for the host framework: thrown when a service is not found.
package javax.baja.sys;

public class ServiceNotFoundException extends BajaRuntimeException
{
  public ServiceNotFoundException() {}
  public ServiceNotFoundException(String msg) { super(msg); }
}
