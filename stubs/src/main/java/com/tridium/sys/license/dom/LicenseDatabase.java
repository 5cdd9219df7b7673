// Stand-in for the host framework: where licences are kept.
package com.tridium.sys.license.dom;

import javax.baja.file.FilePath;

public final class LicenseDatabase
{
  public static final FilePath LICENSES_DIR_PATH = new FilePath("~security/licenses");
  private LicenseDatabase() {}
}
