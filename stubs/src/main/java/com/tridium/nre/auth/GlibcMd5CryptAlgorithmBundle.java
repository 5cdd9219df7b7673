// Stand-in for the host framework: the SCRAM-GLIBC-MD5 variant.
package com.tridium.nre.auth;

public class GlibcMd5CryptAlgorithmBundle extends ScramAlgorithmBundle
{
  public static GlibcMd5CryptAlgorithmBundle getInstance() { return INSTANCE; }
  private static final GlibcMd5CryptAlgorithmBundle INSTANCE = new GlibcMd5CryptAlgorithmBundle();
  private GlibcMd5CryptAlgorithmBundle() { super("HmacMD5", "MD5"); }
}
