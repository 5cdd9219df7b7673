// Stand-in for the host framework: driver helpers.
package com.tridium.driver.util;

public final class DrUtil
{
  /** Sleeps for the given milliseconds; an interrupt ends the wait early. */
  public static void wait(int millis)
  {
    try { Thread.sleep(millis); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
  }

  private DrUtil() {}
}
