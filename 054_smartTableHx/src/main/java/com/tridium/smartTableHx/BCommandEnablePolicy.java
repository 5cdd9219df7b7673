package com.tridium.smartTableHx;

/** When a command of a smart table is enabled: always, on exactly one selected row, or on any selection. */
public enum BCommandEnablePolicy
{
  always, singleSelection, anySelection
}
