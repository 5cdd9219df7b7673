// Stand-in for the host framework: where the host's key material is kept (a PKCS12 key store file,
// system properties web.keystore, default station/keystore.p12, and web.keystore.password).
package com.tridium.nre.security;

import java.io.File;

public final class SecurityInitializer
{
  public static SecurityInitializer getInstance() { return INSTANCE; }

  public File getSecurityInfoProvider() { return new File(System.getProperty("web.keystore", "station/keystore.p12")); }

  private static final SecurityInitializer INSTANCE = new SecurityInitializer();
  private SecurityInitializer() {}
}
