// Stand-in for the host framework: a module part's jar ("<part>.jar") of the installation.
package com.tridium.sys.module;

import java.io.File;

public class ManagedModuleFile extends ManagedFile
{
  public ManagedModuleFile(File file, String parentPath, String vendorVersion)
  {
    super(file, parentPath);
    this.vendorVersion = vendorVersion;
  }

  public String getModulePartName() { String n = getFileName(); return n.endsWith(".jar") ? n.substring(0, n.length() - 4) : n; }
  public String getVendorVersion() { return vendorVersion; }

  private final String vendorVersion;
}
