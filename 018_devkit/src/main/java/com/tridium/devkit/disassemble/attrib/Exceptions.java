/*
 * Represents a method's Exceptions attribute, the list of checked exception classes it declares.
 * read takes the length and hands the rest of the stream to ClassEntryArray.read. write recomputes
 * the length from the table size and checks it against the stored one. getPoolEntries reports the
 * name plus the table's entries.
 */
package com.tridium.devkit.disassemble.attrib;

import com.tridium.devkit.disassemble.pool.ClassEntryArray;
import com.tridium.devkit.disassemble.pool.Pool;
import com.tridium.devkit.disassemble.pool.PoolEntry;
import com.tridium.devkit.disassemble.pool.Utf8Entry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Exceptions_attribute
 * {
 *   u2 attribute_name_index;
 *   u4 attribute_length;
 *   u2 number_of_exceptions;
 *   u2 exception_index_table[number_of_exceptions];
 * }
 */
public class Exceptions
  extends Attribute
{
////////////////////////////////////////////////////////////////////////////////////
//                               Construction
////////////////////////////////////////////////////////////////////////////////////

  public Exceptions(Utf8Entry name, int attributeLen, ClassEntryArray indexTable)
  {
    super(name, attributeLen);
    this.indexTable = indexTable;
  }

////////////////////////////////////////////////////////////////////////////////////
//                                 Attributes
////////////////////////////////////////////////////////////////////////////////////

  public ClassEntryArray indexTable;

////////////////////////////////////////////////////////////////////////////////////
//                                  Input
////////////////////////////////////////////////////////////////////////////////////

  public static Attribute read(DataInput in, Pool pool, Utf8Entry name) throws IOException
  {
    // attribute_info
    int attributeLen = in.readInt();
    return new Exceptions(name, attributeLen, ClassEntryArray.read(in, pool));
  }

////////////////////////////////////////////////////////////////////////////////////
//                                 Output
////////////////////////////////////////////////////////////////////////////////////

  public void write(DataOutput out)
    throws IOException
  {
    out.writeShort(name.getIndex());
    // The length is the u2 count plus two bytes per class: three declared exceptions give 2 + 3*2
    // = 8.
    int len = 2 + indexTable.size()*2;
    // A stored length that differs from this, for example after classes are added to indexTable,
    // stops the write with IllegalStateException once the name index is already written.
    if (len != attributeLen)
      throw new IllegalStateException();
    out.writeInt(len);
    indexTable.write(out);
  }

////////////////////////////////////////////////////////////////////////////////////
//                                 Misc
////////////////////////////////////////////////////////////////////////////////////

  public Collection<PoolEntry> getPoolEntries()
  {
    ArrayList<PoolEntry> arr = new ArrayList<>();
    arr.add(name);
    // Delegates to the table, so each class entry's own references are included.
    arr.addAll(indexTable.getPoolEntries());
    return arr;
  }
}
