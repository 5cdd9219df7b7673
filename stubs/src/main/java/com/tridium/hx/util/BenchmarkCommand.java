// Stand-in for the host framework: page-load timing of HTML views, on when the system property hx.benchmark is true.
package com.tridium.hx.util;

public final class BenchmarkCommand
{
  private BenchmarkCommand() {}

  public static boolean isActive() { return Boolean.getBoolean("hx.benchmark"); }
}
