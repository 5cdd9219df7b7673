// Stand-in for the host framework: the key of a daemon session, from which named shared secrets are derived (HMAC-SHA256).
package com.tridium.nre.security;

import java.nio.charset.StandardCharsets;

import javax.baja.nre.security.SharedSecretKey;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SessionKey
{
  public SessionKey(SecretBytes secret, EncryptionAlgorithmBundle cipher) { this.key = secret.get().clone(); this.cipher = cipher; }

  /** A key derived from the user name and the session id (when no key was exchanged). */
  public static SessionKey make(byte[] user, byte[] sessionId)
  {
    return new SessionKey(new SecretBytes(hmac(sessionId, user), false), AesAlgorithmBundle.make(256));
  }

  public SharedSecretKey generateSharedSecret(String name) { return new SharedSecretKey(name, hmac(key, name.getBytes(StandardCharsets.UTF_8))); }
  public EncryptionAlgorithmBundle getEncryptionAlgorithmBundle() { return cipher; }
  public byte[] getKey() { return key.clone(); }

  static byte[] hmac(byte[] key, byte[] data)
  {
    try
    {
      Mac m = Mac.getInstance("HmacSHA256");
      m.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA256"));
      return m.doFinal(data);
    }
    catch (java.security.GeneralSecurityException e) { throw new IllegalStateException(e); }
  }

  private final byte[] key;
  private final EncryptionAlgorithmBundle cipher;
}
