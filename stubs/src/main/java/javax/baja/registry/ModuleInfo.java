// Stand-in for the host framework: what the registry knows of a module.
package javax.baja.registry;

public interface ModuleInfo
{
  String getModuleName();
  String getVendorVersion();
}
