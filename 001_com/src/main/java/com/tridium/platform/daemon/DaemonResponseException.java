/*
 * An error answer of the daemon as a localizable exception whose text comes from the "platform"
 * lexicon and whose HTTP status stays readable.
 */
package com.tridium.platform.daemon;

import javax.baja.sys.LocalizableRuntimeException;

/**
 * DaemonResponseException is an error answer of the daemon.
 */
public class DaemonResponseException
  extends LocalizableRuntimeException
{
  public DaemonResponseException(int responseCode, String address, String method, String uri)
  {
    super("platform", "DaemonSession.responseCode", new Object[] { responseCode, address, method, uri });
    this.responseCode = responseCode;
  }

  /** The daemon's own message. */
  public DaemonResponseException(int responseCode, String address, String message)
  {
    super("platform", "DaemonSession.response", new Object[] { message });
    this.responseCode = responseCode;
  }

  /**
   * Public so callers can branch on the status without parsing the localized text.
   */
  public final int responseCode;
}
