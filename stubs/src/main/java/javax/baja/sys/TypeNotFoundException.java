// Stand-in for the host framework: thrown when a type is not found.
package javax.baja.sys;

public class TypeNotFoundException extends BajaRuntimeException
{
  public TypeNotFoundException() {}
  public TypeNotFoundException(String msg) { super(msg); }
}
