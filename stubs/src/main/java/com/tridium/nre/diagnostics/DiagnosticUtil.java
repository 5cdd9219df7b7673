// Stand-in for the host framework: timing of diagnostic spans, written to the "diagnostics" log.
package com.tridium.nre.diagnostics;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class DiagnosticUtil
{
  public static long nanoTime() { return System.nanoTime(); }

  /** The start of a span, or 0 when the log would not write it. */
  public static long startIfLoggable(String name) { return log.isLoggable(Level.FINE) ? System.nanoTime() : 0; }

  public static void complete(long start, String name, String detail)
  {
    if (start != 0 && log.isLoggable(Level.FINE))
      log.fine(name + " " + detail + " " + (System.nanoTime() - start) / 1000 + "us");
  }

  private static final Logger log = Logger.getLogger("diagnostics");
  private DiagnosticUtil() {}
}
