// Stand-in for the host framework: the station's key store.
package javax.baja.security.crypto;

import java.security.cert.X509Certificate;

public interface IKeyStore
{
  X509Certificate getCertificate(String alias) throws Exception;
}
