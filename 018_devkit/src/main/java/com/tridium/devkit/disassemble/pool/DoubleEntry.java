/*
 * A double constant in the pool, written as tag 6 plus the eight bytes of writeDouble. Pool skips
 * the slot after it, so it occupies two indexes.
 */
package com.tridium.devkit.disassemble.pool;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleEntry extends ConstantValueEntry
{

  public DoubleEntry(double val)
  {
    this.val = val;
  }

  public String toString()
  {
    return "{"+getIndex()+":D "+val+"}";
  }

  public void write(DataOutput out) throws IOException
  {
    out.writeByte(6);
    out.writeDouble(val);
  }

  public double val;
}
