// Stand-in for the host framework: where licence certificates are kept.
package com.tridium.sys.license.dom;

import javax.baja.file.FilePath;

public final class CertificateDatabase
{
  public static final FilePath CERTS_PATH = new FilePath("~security/licenses/certificates");
  private CertificateDatabase() {}
}
