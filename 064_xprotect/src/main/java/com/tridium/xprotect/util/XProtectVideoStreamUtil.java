package com.tridium.xprotect.util;

/**
 * Helpers of the video stream threads.
 */
public final class XProtectVideoStreamUtil
{
  private XProtectVideoStreamUtil() {}

  /** Sets the interrupt flag of the current thread again, so that its owner sees the interrupt. */
  public static void interruptCurrentThread()
  {
    Thread.currentThread().interrupt();
  }
}
