// Stand-in for the host framework: AES with a key length in bits.
package com.tridium.nre.security;

public class AesAlgorithmBundle extends EncryptionAlgorithmBundle
{
  public static AesAlgorithmBundle make(int bits) { return new AesAlgorithmBundle(bits); }

  private AesAlgorithmBundle(int bits) { super("aes" + bits); this.bits = bits; }

  public int getKeyLength() { return bits; }

  private final int bits;
}
