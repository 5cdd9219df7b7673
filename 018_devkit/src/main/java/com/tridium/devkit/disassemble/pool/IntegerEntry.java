/*
 * An int constant in the pool, written as tag 3 followed by the four bytes of writeInt, and
 * occupying one pool slot.
 */
package com.tridium.devkit.disassemble.pool;

import java.io.DataOutput;
import java.io.IOException;

public class IntegerEntry extends ConstantValueEntry
{

  public IntegerEntry(int val)
  {
    this.val = val;
  }

  public String toString()
  {
    return "{"+getIndex()+":I "+val+"}";
  }

  public void write(DataOutput out) throws IOException
  {
    out.writeByte(3);
    out.writeInt(val);
  }

  public int val;
}
