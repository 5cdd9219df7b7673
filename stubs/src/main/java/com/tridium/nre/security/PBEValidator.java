// Stand-in for the host framework: a validator of a pass phrase (salt and an HMAC of a fixed text under the derived key), sent encoded.
package com.tridium.nre.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PBEValidator
{
  public static PBEValidator make(String passPhrase, byte[] salt) throws Exception { return new PBEValidator(salt, mac(passPhrase, salt)); }

  private PBEValidator(byte[] salt, byte[] check) { this.salt = salt; this.check = check; }

  static byte[] mac(String passPhrase, byte[] salt) throws Exception
  {
    byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(passPhrase.toCharArray(), salt, 10000, 256)).getEncoded();
    Mac m = Mac.getInstance("HmacSHA256");
    m.init(new SecretKeySpec(key, "HmacSHA256"));
    return m.doFinal("validator".getBytes(StandardCharsets.UTF_8));
  }

  /** salt:check, both base64 (URL form). */
  public String getEncodedValidator()
  {
    Base64.Encoder e = Base64.getUrlEncoder().withoutPadding();
    return e.encodeToString(salt) + ":" + e.encodeToString(check);
  }

  /** True when the encoded validator was made from this pass phrase. */
  public static boolean matches(String encoded, String passPhrase) throws Exception
  {
    String[] p = encoded.split(":");
    Base64.Decoder d = Base64.getUrlDecoder();
    return java.security.MessageDigest.isEqual(d.decode(p[1]), mac(passPhrase, d.decode(p[0])));
  }

  private final byte[] salt, check;
}
