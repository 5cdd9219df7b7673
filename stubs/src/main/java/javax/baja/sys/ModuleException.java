// Stand-in for the host framework: a module cannot be loaded or used.
package javax.baja.sys;

public class ModuleException extends BajaRuntimeException
{
  public ModuleException(String msg) { super(msg); }
}
