// Stand-in for the host framework: no key exchange and no cipher.
package com.tridium.nre.security;

import com.tridium.crypto.core.bundle.CryptographicAlgorithmBundle;

public class NullAlgorithmBundle extends CryptographicAlgorithmBundle
{
  public static NullAlgorithmBundle getInstance() { return INSTANCE; }
  private static final NullAlgorithmBundle INSTANCE = new NullAlgorithmBundle();
  private NullAlgorithmBundle() { super("none"); }
}
