/*
 * An interface method reference in the constant pool, written as tag 11, then the pool indexes of
 * its class and its name-and-type entry.
 */
package com.tridium.devkit.disassemble.pool;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class InterfaceMethodrefEntry extends PoolEntry
  implements PoolEntryContainer
{

  public InterfaceMethodrefEntry(ClassEntry cls, NameAndTypeEntry nameAndType)
  {
    this.cls = cls;
    this.nameAndType = nameAndType;
  }

  public String toString()
  {
    return "{"+getIndex()+":IR "+cls+","+nameAndType+"}";
  }

  public void write(DataOutput out) throws IOException
  {
    out.writeByte(11);
    out.writeShort(cls.getIndex());
    out.writeShort(nameAndType.getIndex());
  }

  public Collection<PoolEntry> getPoolEntries()
  {
    // Flattens the whole reference tree, six entries in all: this entry, the class and its name,
    // and the name-and-type with its name and descriptor.
    ArrayList<PoolEntry> arr = new ArrayList<PoolEntry>();
    arr.add(this);
    arr.addAll(cls.getPoolEntries());
    arr.addAll(nameAndType.getPoolEntries());
    return arr;
  }

  public ClassEntry cls;
  public NameAndTypeEntry nameAndType;
}
