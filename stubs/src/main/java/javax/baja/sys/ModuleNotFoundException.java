// Stand-in for the host framework: no module of that name is installed.
package javax.baja.sys;

public class ModuleNotFoundException extends BajaRuntimeException
{
  public ModuleNotFoundException(String name) { super(name); }
}
