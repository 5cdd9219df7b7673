// Stand-in for the host framework: the SCRAM-GLIBC-SHA512 variant.
package com.tridium.nre.auth;

public class GlibcSha512CryptAlgorithmBundle extends ScramAlgorithmBundle
{
  public static GlibcSha512CryptAlgorithmBundle getInstance() { return INSTANCE; }
  private static final GlibcSha512CryptAlgorithmBundle INSTANCE = new GlibcSha512CryptAlgorithmBundle();
  private GlibcSha512CryptAlgorithmBundle() { super("HmacSHA512", "SHA-512"); }
}
