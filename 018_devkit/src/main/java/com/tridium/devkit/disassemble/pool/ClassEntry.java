/*
 * Represents a class reference in the constant pool, serialized as tag 7 followed by the pool
 * index of its Utf8 name.
 */
package com.tridium.devkit.disassemble.pool;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

/**
 * ClassEntry represents 'CONSTANT_Class_info'.
 */
public class ClassEntry extends PoolEntry
  implements PoolEntryContainer
{

  public ClassEntry(Utf8Entry name)
  {
    this.name = name;
  }

  public String toString()
  {
    return "{"+getIndex()+":C "+name+"}";
  }

  public void write(DataOutput out) throws IOException
  {
    out.writeByte(7); // CONSTANT_Class
    out.writeShort(name.getIndex());
  }

  public Collection<PoolEntry> getPoolEntries()
  {
    // Returns the entry itself and its name, so callers collecting references get both.
    return Arrays.asList(new PoolEntry[] { this, name });
  }

  public Utf8Entry name;  // class name entry
}
