package com.tridium.smartTableHx;

/** When a command of a smart table is enabled: always, on exactly one selected row, or on any selection. */
public enum BCommandEnablePolicy
{
  always, singleSelection, anySelection;

  /** True when a command of this policy is enabled with {@code selected} rows selected. */
  public boolean isEnabled(int selected)
  {
    switch (this)
    {
      case singleSelection: return selected == 1;
      case anySelection: return selected > 0;
      default: return true;
    }
  }
}
