// Stand-in for the host framework: the "saml" logger.
package com.tridium.saml.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class SAMLUtils
{
  public static final Logger log = Logger.getLogger("saml");

  public static boolean isLoggable(Level level) { return log.isLoggable(level); }
  public static void log(Level level, String msg) { log.log(level, msg); }
  public static void log(Level level, String msg, Throwable t) { log.log(level, msg, t); }

  private SAMLUtils() {}
}
