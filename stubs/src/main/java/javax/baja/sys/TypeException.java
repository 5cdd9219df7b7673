// Stand-in for the host framework: a type that cannot be found or used.
package javax.baja.sys;

public class TypeException extends BajaRuntimeException
{
  public TypeException(String msg) { super(msg); }
}
