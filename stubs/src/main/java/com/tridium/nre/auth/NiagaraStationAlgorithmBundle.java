// Stand-in for the host framework: the SCRAM-SHA256 variant that stations use.
package com.tridium.nre.auth;

public class NiagaraStationAlgorithmBundle extends ScramAlgorithmBundle
{
  public static NiagaraStationAlgorithmBundle getInstance() { return INSTANCE; }
  private static final NiagaraStationAlgorithmBundle INSTANCE = new NiagaraStationAlgorithmBundle();
  private NiagaraStationAlgorithmBundle() { super("HmacSHA256", "SHA-256"); }
}
