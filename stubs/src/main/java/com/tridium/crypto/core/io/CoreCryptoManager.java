// Stand-in for the host framework: the server certificates of a key store and the TLS set-up made from them.
package com.tridium.crypto.core.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.logging.Logger;

import javax.baja.nre.security.ServerTlsParameters;
import javax.baja.nre.security.TlsCipherSuiteGroup;

import org.eclipse.jetty.util.ssl.SslContextFactory;

public final class CoreCryptoManager
{
  public static CoreCryptoManager get(File keyStore) { return new CoreCryptoManager(keyStore); }

  private CoreCryptoManager(File file) { this.file = file; }

  /** The alias when the key store holds a key of that alias; else the error saying what is missing. */
  public String checkServerCertificateStatus(String alias, Object unused, Logger log) throws Exception
  {
    KeyStore ks = load();
    if (!ks.isKeyEntry(alias)) throw new IOException("No server certificate " + alias + " in " + file);
    return alias;
  }

  public SslContextFactory getSslContextFactory(ServerTlsParameters p) throws Exception
  {
    SslContextFactory f = new SslContextFactory();
    f.setKeyStore(load());
    f.setKeyStorePassword(password());
    f.setCertAlias(p.getCertAlias());
    f.setIncludeProtocols(p.getMinProtocol().equals("TLSv1.3") ? new String[] { "TLSv1.3" } : new String[] { "TLSv1.2", "TLSv1.3" });
    if (p.getCipherSuiteGroup() == TlsCipherSuiteGroup.recommended) f.setExcludeCipherSuites(".*_CBC_.*", ".*RSA_WITH.*");
    return f;
  }

  private KeyStore load() throws Exception
  {
    if (!file.isFile()) throw new IOException("No key store " + file);
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(file)) { ks.load(in, password().toCharArray()); }
    return ks;
  }

  private static String password() { return System.getProperty("web.keystore.password", ""); }

  private final File file;

  /** The certificates of the key store. */
  public Certificates getKeyStore() throws Exception { return new Certificates(load()); }

  public static final class Certificates
  {
    Certificates(KeyStore ks) { this.ks = ks; }
    /** The certificate of the alias, or null. */
    public java.security.cert.X509Certificate getCertificate(String alias) throws Exception { return (java.security.cert.X509Certificate)ks.getCertificate(alias); }
    private final KeyStore ks;
  }
}
