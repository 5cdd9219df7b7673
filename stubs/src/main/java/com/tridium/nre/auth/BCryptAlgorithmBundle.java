// Stand-in for the host framework: the SCRAM-BCRYPT variant.
package com.tridium.nre.auth;

public class BCryptAlgorithmBundle extends ScramAlgorithmBundle
{
  public static BCryptAlgorithmBundle getInstance() { return INSTANCE; }
  private static final BCryptAlgorithmBundle INSTANCE = new BCryptAlgorithmBundle();
  private BCryptAlgorithmBundle() { super("HmacSHA256", "SHA-256"); }
}
