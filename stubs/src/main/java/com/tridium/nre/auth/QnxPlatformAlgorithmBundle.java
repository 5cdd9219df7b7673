// Stand-in for the host framework: the SCRAM-SHA512 variant.
package com.tridium.nre.auth;

public class QnxPlatformAlgorithmBundle extends ScramAlgorithmBundle
{
  public static QnxPlatformAlgorithmBundle getInstance() { return INSTANCE; }
  private static final QnxPlatformAlgorithmBundle INSTANCE = new QnxPlatformAlgorithmBundle();
  private QnxPlatformAlgorithmBundle() { super("HmacSHA512", "SHA-512"); }
}
