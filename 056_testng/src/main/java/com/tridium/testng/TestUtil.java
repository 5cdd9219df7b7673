package com.tridium.testng;

import java.util.function.BooleanSupplier;

import org.testng.Assert;

/**
 * TestUtil holds tools to ease functional testing with TestNG.
 * <p>
 * This is a final class with a private constructor that contains only static methods, preventing
 * instantiation.
 */
public final class TestUtil
{
  private TestUtil() { }

  /**
   * Wait for a condition to be true for up to a given number of seconds.
   * <p>
   * Upon test timeout, fails an assertion.
   *
   * @param seconds the maximum time period to wait for the condition
   * @param condition the condition to be tested on intervals
   * @param message the prefix of the failure message
   */
  public static void waitFor(int seconds, BooleanSupplier condition, String message)
  {
    final long now = System.nanoTime();
    // Cast to long before multiplying; in int arithmetic 3 seconds would give 3,000,000,000, which
    // overflows.
    final long endTime = now + (long)seconds * 1000000000;

    long currentTime = now;
    while (currentTime < endTime && !condition.getAsBoolean())
    {
      try
      {
        Thread.sleep(100);
      }
      catch (InterruptedException e)
      {
        // Restore the interrupt flag before failing so the caller's thread still sees the
        // interrupt.
        Thread.currentThread().interrupt();
        Assert.fail(message + ": sleep interrupted", e);
      }
      currentTime = System.nanoTime();
    }

    // Check once more after the loop so a condition met during the last sleep still passes; with
    // zero seconds this is the only check.
    Assert.assertTrue(condition.getAsBoolean(), message + ": wait time expired");
  }

  /**
   * Wait for a condition to be true for up to a given number of seconds.
   * <p>
   * Doesn't fail if the time limit is exceeded.
   *
   * @param condition a condition as a {@link BooleanSupplier}
   * @param timeoutSeconds the number of seconds indicating the wait timeout
   *
   * @return true if the condition became true, false on timeout or if interrupted
   */
  public static boolean waitFor(BooleanSupplier condition, double timeoutSeconds)
  {
    return waitFor(condition, 100, timeoutSeconds);
  }

  /**
   * Wait for a condition to be true for up to a given number of seconds.
   * <p>
   * Doesn't fail if the time limit is exceeded.
   *
   * @param condition a condition as a {@link BooleanSupplier}
   * @param pollingIntervalMillis the number of milliseconds to sleep between polling for the
   * condition to be true, longer intervals take less processor time
   * @param timeoutSeconds the number of seconds indicating the wait timeout
   *
   * @return true if the condition became true, false on timeout or if interrupted
   */
  public static boolean waitFor(BooleanSupplier condition, long pollingIntervalMillis, double timeoutSeconds)
  {
    long now = System.nanoTime();
    // Fractional seconds are allowed; 0.5 becomes 500,000,000 ns.
    final long endTime = now + (long)(timeoutSeconds * 1e9);

    long currentTime = now;
    while (currentTime < endTime)
    {
      if (condition.getAsBoolean())
      {
        return true;
      }
      try
      {
        Thread.sleep(pollingIntervalMillis);
      }
      catch (InterruptedException e)
      {
        // Keep the interrupt flag set for the caller, since false alone doesn't distinguish
        // interruption from timeout.
        Thread.currentThread().interrupt();
        return false;
      }
      currentTime = System.nanoTime();
    }

    // A condition met during the final sleep still counts as success.
    return condition.getAsBoolean();
  }
}
