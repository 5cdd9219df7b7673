// Stand-in for the host framework: a module file that can be installed (name, file name, version, size).
package com.tridium.install.installable;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.xml.XElem;

public class BModuleInstallable extends BStruct
{
  public static final Property installableName = newProperty(1, "", null);
  public static final Property installableFileName = newProperty(1, "", null);
  public static final Property version = newProperty(1, "", null);
  public static final Property size = newProperty(1, -1L, null);

  public BModuleInstallable() {}

  /** From the size and file name ("name-rt.jar") and the module element (name, vendorVersion). */
  public BModuleInstallable(long size, String fileName, XElem module)
  {
    setLong(BModuleInstallable.size, size);
    setString(installableFileName, fileName);
    String name = module != null ? module.get("name", null) : null;
    if (name == null) name = fileName.replaceAll("(-[a-z]+)?\\.jar$", "");
    setString(installableName, name);
    setString(version, module == null ? "" : module.get("vendorVersion", ""));
  }

  public String getInstallableName() { return getString(installableName); }
  public String getInstallableFileName() { return getString(installableFileName); }
  public String getVersion() { return getString(version); }
  public long getSize() { return getLong(size); }
}
