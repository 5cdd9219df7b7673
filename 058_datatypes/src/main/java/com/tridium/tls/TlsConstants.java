package com.tridium.tls;

/**
 * Constants of the TLS driver.
 */
public interface TlsConstants
{
  /** The reference instant (ms, 2000-01-01T00:00:00Z) that table keys are taken from. */
  long VR_DT_REFERENCE = 946684800000L;
}
