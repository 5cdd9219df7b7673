package com.tridium.devkit.disassemble.attrib;

import com.tridium.devkit.disassemble.pool.PoolEntryContainer;
import com.tridium.devkit.disassemble.pool.Utf8Entry;

import java.io.DataOutput;
import java.io.IOException;

/**
 * One attribute_info of a class file: the pool entry naming it and the
 * length of its body as read.
 */
public abstract class Attribute
  implements PoolEntryContainer
{
  public Attribute(Utf8Entry name, int attributeLen)
  {
    this.name = name;
    this.attributeLen = attributeLen;
  }

  public abstract void write(DataOutput out) throws IOException;

  protected Utf8Entry name;
  protected int attributeLen;
}
