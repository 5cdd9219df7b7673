/*
 * Holds the text of one constant-pool entry; write emits the byte 1, then the value through
 * writeUTF, which prefixes a two-byte length and uses modified UTF-8, so text encoding past 65535
 * bytes makes it throw.
 */
package com.tridium.devkit.disassemble.pool;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Utf8Entry
 */
public class Utf8Entry
    extends PoolEntry
{

  public Utf8Entry(String val)
  {
    this.val = val;
  }

//////////////////////////////////////////////////////////////////////////
// Access
//////////////////////////////////////////////////////////////////////////

  public String toString() { return "{" + getIndex() + ":U \"" + val + "\"}"; }

  public void write(DataOutput out)
    throws IOException
  {
    out.writeByte(1);
    out.writeUTF(val);
  }

//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////

  public String val;

}
