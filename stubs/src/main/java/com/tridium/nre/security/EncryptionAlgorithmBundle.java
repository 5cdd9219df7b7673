// Stand-in for the host framework: a cipher that session keys are used with.
package com.tridium.nre.security;

import com.tridium.crypto.core.bundle.CryptographicAlgorithmBundle;

public abstract class EncryptionAlgorithmBundle extends CryptographicAlgorithmBundle
{
  protected EncryptionAlgorithmBundle(String name) { super(name); }
  public abstract int getKeyLength();
}
