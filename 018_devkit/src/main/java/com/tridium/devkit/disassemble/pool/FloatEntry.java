/*
 * A float constant in the pool, written as tag 4 followed by the four bytes of writeFloat, and
 * occupying one pool slot.
 */
package com.tridium.devkit.disassemble.pool;

import java.io.DataOutput;
import java.io.IOException;

public class FloatEntry extends ConstantValueEntry
{

  public FloatEntry(float val)
  {
    this.val = val;
  }

  public String toString()
  {
    return "{"+getIndex()+":F "+val+"}";
  }

  public void write(DataOutput out) throws IOException
  {
    out.writeByte(4);
    out.writeFloat(val);
  }

  public float val;
}
