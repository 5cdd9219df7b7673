/*
 * Represents a field's ConstantValue attribute, which names one pool entry holding the field's
 * initial value. read takes the length and a u2 index and casts that pool entry to
 * ConstantValueEntry. write emits the name index, a length of 2 and the constant's index.
 * getPoolEntries reports the name and whatever the constant entry refers to.
 */
package com.tridium.devkit.disassemble.attrib;

import com.tridium.devkit.disassemble.pool.ConstantValueEntry;
import com.tridium.devkit.disassemble.pool.Pool;
import com.tridium.devkit.disassemble.pool.PoolEntry;
import com.tridium.devkit.disassemble.pool.PoolEntryContainer;
import com.tridium.devkit.disassemble.pool.Utf8Entry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 *  ConstantValue_attribute
 *  {
 *    u2 attribute_name_index;
 *    u4 attribute_length;
 *    u2 constantvalue_index;
 *  }
 */
public class ConstantValue
  extends Attribute
{
////////////////////////////////////////////////////////////////////////////////////
//                               Construction
////////////////////////////////////////////////////////////////////////////////////

  public ConstantValue(Utf8Entry name, int attributeLen, ConstantValueEntry constVal)
  {
    super(name, attributeLen);
    this.constVal = constVal;
  }

////////////////////////////////////////////////////////////////////////////////////
//                                 Attributes
////////////////////////////////////////////////////////////////////////////////////

  public ConstantValueEntry constVal;

////////////////////////////////////////////////////////////////////////////////////
//                                  Input
////////////////////////////////////////////////////////////////////////////////////

  public static Attribute read(DataInput in, Pool pool, Utf8Entry name) throws IOException
  {
    int attributeLen = in.readInt();
    // The index must resolve to a ConstantValueEntry, or the cast throws ClassCastException.
    return new ConstantValue(name, attributeLen, (ConstantValueEntry)pool.get(in.readUnsignedShort()));
  }

////////////////////////////////////////////////////////////////////////////////////
//                                 Output
////////////////////////////////////////////////////////////////////////////////////

  public void write(DataOutput out)
    throws IOException
  {
    out.writeShort(name.getIndex());
    // The body is always a single u2 index, so only a stored length of 2 can be written back. Any
    // other value stops with IllegalStateException after the name index has already gone to the
    // output.
    if (2 != attributeLen)
      throw new IllegalStateException();
    out.writeInt(2);
    out.writeShort(constVal.getIndex());
  }

////////////////////////////////////////////////////////////////////////////////////
//                                  Misc
////////////////////////////////////////////////////////////////////////////////////

  public Collection<PoolEntry> getPoolEntries()
  {
    ArrayList<PoolEntry> arr = new ArrayList<>();
    arr.add(name);
    // A constant that is a PoolEntryContainer adds the entries it reports; otherwise only the name
    // entry is returned.
    if (constVal instanceof PoolEntryContainer)
      arr.addAll(((PoolEntryContainer)constVal).getPoolEntries());
    return arr;
  }

}
