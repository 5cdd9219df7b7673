// Stand-in for the host framework: a key exchange method that derives a session key (SRP-6a over a hash).
package com.tridium.nre.security;

import com.tridium.crypto.core.bundle.CryptographicAlgorithmBundle;

public class KeyDerivationAlgorithmBundle extends CryptographicAlgorithmBundle
{
  public KeyDerivationAlgorithmBundle(String name, String hash) { super(name); this.hash = hash; }

  public String getHashAlgorithm() { return hash; }

  private final String hash;
}
