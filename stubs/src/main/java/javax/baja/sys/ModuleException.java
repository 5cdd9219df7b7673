// Stand-in for the host framework: a module that cannot be found or loaded.
package javax.baja.sys;

public class ModuleException extends BajaRuntimeException
{
  public ModuleException(String msg) { super(msg); }
}
