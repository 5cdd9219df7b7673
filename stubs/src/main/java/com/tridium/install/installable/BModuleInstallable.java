// Stand-in for the host framework: a module file that can be installed (name, file name, version, size); a module
// jar describes itself in META-INF/module.xml (name, vendor, vendorVersion, description, releaseDate, dependency elements).
package com.tridium.install.installable;

import java.io.IOException;
import java.io.InputStream;
import com.tridium.install.BVersion;
import com.tridium.install.part.BModulePart;
import javax.baja.file.BIFile;
import javax.baja.sys.Property;
import javax.baja.xml.XElem;

public class BModuleInstallable extends BInstallable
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
    elem = module;
  }

  /** The module installable of a module file. */
  public static BModuleInstallable make(BIFile file, boolean readParts, boolean verify) throws IOException
  {
    BModuleInstallable m = new BModuleInstallable();
    m.setString(installableFileName, file.getFileName());
    try (InputStream in = file.getInputStream()) { m.load(in.readAllBytes(), "META-INF/module.xml"); }
    m.setLong(size, m.content.length);
    m.setString(installableName, m.elem.get("name"));
    m.setString(version, m.elem.get("vendorVersion", ""));
    return m;
  }

  public String getInstallableName() { return getString(installableName); }
  public String getInstallableFileName() { return getString(installableFileName); }
  public BVersion getVersion() { return BVersion.make(elem == null ? "" : elem.get("vendor", ""), getString(version)); }
  public long getSize() { return getLong(size); }
  public long getInstallableFileSize() { return getSize(); }

  public BModulePart getModulePart()
  {
    return new BModulePart(getInstallableName(), getVersion(), getDescription(), getReleaseDate(), getAllDependencies(), this);
  }
}
