// Stand-in for the host framework: the SCRAM-GLIBC-SHA256 variant.
package com.tridium.nre.auth;

public class GlibcSha256CryptAlgorithmBundle extends ScramAlgorithmBundle
{
  public static GlibcSha256CryptAlgorithmBundle getInstance() { return INSTANCE; }
  private static final GlibcSha256CryptAlgorithmBundle INSTANCE = new GlibcSha256CryptAlgorithmBundle();
  private GlibcSha256CryptAlgorithmBundle() { super("HmacSHA256", "SHA-256"); }
}
