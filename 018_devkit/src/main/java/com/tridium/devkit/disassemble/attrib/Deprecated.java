/*
 * Represents the Deprecated marker attribute, which has a name and a length but no body. read
 * consumes only the u4 length that follows the name index already taken by AttributeArray. write
 * emits the six-byte header again, and getPoolEntries reports only the name entry.
 */
package com.tridium.devkit.disassemble.attrib;

import com.tridium.devkit.disassemble.pool.Pool;
import com.tridium.devkit.disassemble.pool.PoolEntry;
import com.tridium.devkit.disassemble.pool.Utf8Entry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Deprecated_attribute
 * {
 *   u2 attribute_name_index;
 *   u4 attribute_length;
 * }
 */
public class Deprecated
  extends Attribute
{
////////////////////////////////////////////////////////////////////////////////////
//                               Construction
////////////////////////////////////////////////////////////////////////////////////

  public Deprecated(Utf8Entry name, int attributeLen)
  {
    super(name, attributeLen);
  }

////////////////////////////////////////////////////////////////////////////////////
//                                  Input
////////////////////////////////////////////////////////////////////////////////////

  public static Attribute read(DataInput in, Pool pool, Utf8Entry name) throws IOException
  {
    int attributeLen = in.readInt();
    return new Deprecated(name, attributeLen);
  }

////////////////////////////////////////////////////////////////////////////////////
//                                 Output
////////////////////////////////////////////////////////////////////////////////////

  public void write(DataOutput out)
    throws IOException
  {
    out.writeShort(name.getIndex());
    // A marker attribute carries no data, so only a length of 0 can be written back. Any other
    // value throws IllegalStateException once the name index has been written.
    if (0 != attributeLen)
      throw new IllegalStateException();
    out.writeInt(0);
  }

////////////////////////////////////////////////////////////////////////////////////
//                                  Misc
////////////////////////////////////////////////////////////////////////////////////

  public Collection<PoolEntry> getPoolEntries()
  {
    ArrayList<PoolEntry> arr = new ArrayList<>();
    // The name index is the only pool reference this attribute holds.
    arr.add(name);
    return arr;
  }

}
