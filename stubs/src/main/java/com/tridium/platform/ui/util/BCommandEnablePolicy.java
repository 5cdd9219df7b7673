// Stand-in for the host framework: when a command bound to a table's selection is enabled.
package com.tridium.platform.ui.util;

public final class BCommandEnablePolicy
{
  public static final BCommandEnablePolicy always = new BCommandEnablePolicy(0, Integer.MAX_VALUE);
  public static final BCommandEnablePolicy singleSelection = new BCommandEnablePolicy(1, 1);
  public static final BCommandEnablePolicy anySelection = new BCommandEnablePolicy(1, Integer.MAX_VALUE);

  private BCommandEnablePolicy(int min, int max) { this.min = min; this.max = max; }

  /** Whether the command is enabled with that many rows selected. */
  public boolean isEnabled(int selected) { return selected >= min && selected <= max; }

  private final int min, max;
}
