package com.tridium.devkit.disassemble.pool;

import java.util.Collection;

/**
 * PoolEntryContainer
 */
public interface PoolEntryContainer
{
  /**
   * Return collection of PoolEntry's embedded
   * in this entry.
   */
  public Collection<PoolEntry> getPoolEntries();

}
