/*
 * Models a constant-pool string constant that points at a separate Utf8Entry holding its text.
 * write emits the byte 8 and then the two-byte index that the Utf8Entry reports at write time.
 */
package com.tridium.devkit.disassemble.pool;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

/**
 * StringEntry
 */
public class StringEntry
    extends ConstantValueEntry
    implements PoolEntryContainer
{

  public StringEntry(Utf8Entry string)
  {
    this.string = string;
  }

//////////////////////////////////////////////////////////////////////////
// Access
//////////////////////////////////////////////////////////////////////////

  public String toString() { return "{" + getIndex() + ":S " + string + "}"; }

  public void write(DataOutput out)
    throws IOException
  {
    out.writeByte(8);
    out.writeShort(string.getIndex());
  }

  /**
   * Return this entry and its string.
   */
  public Collection<PoolEntry> getPoolEntries()
  {
    // The fixed-size list holds this entry first and its Utf8Entry second, so walking containers
    // also reaches the referenced text.
    return Arrays.asList(new PoolEntry[] { this, string });
  }

//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////

  public Utf8Entry string;

}
