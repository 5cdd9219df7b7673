// Stand-in for the host framework: a named cryptographic method; getInstance knows "none", "srp6",
// "srp6-sha256", "srp6-sha512" (key exchange) and "aes128", "aes256" (ciphers).
package com.tridium.crypto.core.bundle;

import com.tridium.nre.security.AesAlgorithmBundle;
import com.tridium.nre.security.KeyDerivationAlgorithmBundle;
import com.tridium.nre.security.NullAlgorithmBundle;

public abstract class CryptographicAlgorithmBundle
{
  protected CryptographicAlgorithmBundle(String name) { this.name = name; }

  public String getAlgorithmName() { return name; }

  public static CryptographicAlgorithmBundle getInstance(String name)
  {
    switch (name)
    {
      case "srp6": case "srp6-sha256": return new KeyDerivationAlgorithmBundle(name, "SHA-256");
      case "srp6-sha512": return new KeyDerivationAlgorithmBundle(name, "SHA-512");
      case "aes128": return AesAlgorithmBundle.make(128);
      case "aes256": return AesAlgorithmBundle.make(256);
      default: return NullAlgorithmBundle.getInstance();
    }
  }

  public String toString() { return name; }

  private final String name;
}
