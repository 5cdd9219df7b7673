// Stand-in for the host framework: the station's key store, the PKCS12 file of SecurityInitializer.
package javax.baja.security.crypto;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import com.tridium.nre.security.SecurityInitializer;

public final class CertManagerFactory
{
  public static CertManagerFactory getInstance() { return INSTANCE; }

  public IKeyStore getKeyStore()
  {
    return alias -> {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(SecurityInitializer.getInstance().getSecurityInfoProvider()))
      {
        ks.load(in, System.getProperty("web.keystore.password", "").toCharArray());
      }
      return (X509Certificate)ks.getCertificate(alias);
    };
  }

  private static final CertManagerFactory INSTANCE = new CertManagerFactory();
  private CertManagerFactory() {}
}
