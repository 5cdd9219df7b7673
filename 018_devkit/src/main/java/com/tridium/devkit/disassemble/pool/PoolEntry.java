package com.tridium.devkit.disassemble.pool;

import java.io.DataOutput;
import java.io.IOException;

/**
 * PoolEntry models an entry within the constant pool of a class file.
 */
public abstract class PoolEntry
  implements Comparable<PoolEntry>
{

  public abstract void write(DataOutput out) throws IOException;

  public int getIndex()
  {
    if (idx == -1) throw new IllegalStateException("Invalid index.");
    return idx;
  }

  /**
   * Package-private, so code outside the pool package cannot renumber entries.
   */
  void setIndex(int idx)
  {
    this.idx = idx;
  }

  /**
   * Orders entries by pool index. Indexes stay in the u2 range, so the subtraction cannot
   * overflow.
   */
  public int compareTo(PoolEntry o)
  {
    return idx - o.idx;
  }

  /**
   * Index into the pool.  Long and Double entries
   * take up two slots.
   */
  private int idx;
}
