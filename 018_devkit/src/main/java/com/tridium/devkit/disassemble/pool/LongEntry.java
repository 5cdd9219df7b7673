/*
 * A long constant in the pool, written as tag 5 plus the eight bytes of writeLong. Pool skips the
 * slot after it, so it occupies two indexes.
 */
package com.tridium.devkit.disassemble.pool;

import java.io.DataOutput;
import java.io.IOException;

public class LongEntry extends ConstantValueEntry
{

  public LongEntry(long val)
  {
    this.val = val;
  }

  public String toString()
  {
    return "{"+getIndex()+":L "+val+"}";
  }

  public void write(DataOutput out) throws IOException
  {
    out.writeByte(5);
    out.writeLong(val);
  }

  public long val;
}
