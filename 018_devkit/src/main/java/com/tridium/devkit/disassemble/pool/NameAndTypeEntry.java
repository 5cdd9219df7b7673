/*
 * Pairs a member name with its type descriptor in the constant pool; both are Utf8 entries. write
 * emits tag 12 followed by their two pool indexes.
 */
package com.tridium.devkit.disassemble.pool;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

/**
 * NameAndTypeEntry represents 'CONSTANT_NameAndType_info'.
 */
public class NameAndTypeEntry extends PoolEntry
  implements PoolEntryContainer
{

  public NameAndTypeEntry(Utf8Entry name, Utf8Entry descriptor)
  {
    this.name = name;
    this.descriptor = descriptor;
  }

  public String toString()
  {
    return "{"+getIndex()+":NT "+name+","+descriptor+"}";
  }

  public void write(DataOutput out) throws IOException
  {
    out.writeByte(12); // CONSTANT_NameAndType
    out.writeShort(name.getIndex());
    out.writeShort(descriptor.getIndex());
  }

  public Collection<PoolEntry> getPoolEntries()
  {
    // Lists itself first, then the name and descriptor, so an owner that flattens this entry
    // includes all three.
    return Arrays.asList(new PoolEntry[] { this, name, descriptor });
  }

  public Utf8Entry name;
  public Utf8Entry descriptor;
}
