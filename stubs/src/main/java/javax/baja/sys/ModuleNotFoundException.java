// Stand-in for the host framework: no module of that name is installed.
package javax.baja.sys;

public class ModuleNotFoundException extends ModuleException
{
  public ModuleNotFoundException(String msg) { super(msg); }
}
