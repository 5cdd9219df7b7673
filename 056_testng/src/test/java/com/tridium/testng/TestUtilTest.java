package com.tridium.testng;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** Waiting for a condition: met after some polls, or failing with the message at the time limit. */
class TestUtilTest
{
  @Test
  void waitsUntilTheConditionHolds()
  {
    AtomicInteger polls = new AtomicInteger();
    TestUtil.waitFor(5, () -> polls.incrementAndGet() >= 3, "never");
    assertTrue(TestUtil.waitFor(() -> polls.incrementAndGet() >= 6, 5.0));
  }

  @Test
  void failsAtTheTimeLimit()
  {
    long t0 = System.nanoTime();
    AssertionError e = assertThrows(AssertionError.class, () -> TestUtil.waitFor(1, () -> false, "the light"));
    assertTrue(e.getMessage().startsWith("the light"), e.getMessage());
    assertTrue(System.nanoTime() - t0 >= 900_000_000L);
    assertFalse(TestUtil.waitFor(() -> false, 20, 0.2));
  }
}
