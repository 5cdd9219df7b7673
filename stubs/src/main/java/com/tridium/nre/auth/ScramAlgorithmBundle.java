// Stand-in for the host framework: the hash of a SCRAM variant and how a password is salted (Hi of RFC 5802 over an HMAC).
package com.tridium.nre.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ScramAlgorithmBundle
{
  protected ScramAlgorithmBundle(String hmac, String digest) { this.hmac = hmac; this.digest = digest; }

  public byte[] hmac(byte[] key, byte[] data)
  {
    try
    {
      Mac m = Mac.getInstance(hmac);
      m.init(new SecretKeySpec(key, hmac));
      return m.doFinal(data);
    }
    catch (java.security.GeneralSecurityException e) { throw new IllegalStateException(e); }
  }

  public byte[] hash(byte[] data)
  {
    try { return MessageDigest.getInstance(digest).digest(data); }
    catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
  }

  /** Hi(password, salt, i). */
  public byte[] saltPassword(String password, byte[] salt, int iterations)
  {
    byte[] key = password.getBytes(StandardCharsets.UTF_8);
    byte[] s1 = new byte[salt.length + 4];
    System.arraycopy(salt, 0, s1, 0, salt.length);
    s1[s1.length - 1] = 1;
    byte[] u = hmac(key, s1), r = u.clone();
    for (int i = 1; i < iterations; ++i)
    {
      u = hmac(key, u);
      for (int j = 0; j < r.length; ++j) r[j] ^= u[j];
    }
    return r;
  }

  private final String hmac, digest;
}
