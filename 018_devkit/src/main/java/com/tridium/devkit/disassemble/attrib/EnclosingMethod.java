/*
 * Represents the EnclosingMethod attribute of a local or anonymous class: a class pool entry plus
 * an optional name-and-type entry for the enclosing method. read resolves both u2 indexes. write
 * checks the fixed length of 4 and emits the indexes again. getPoolEntries reports the name
 * together with what the class and method entries refer to.
 */
package com.tridium.devkit.disassemble.attrib;

import com.tridium.devkit.disassemble.pool.ClassEntry;
import com.tridium.devkit.disassemble.pool.NameAndTypeEntry;
import com.tridium.devkit.disassemble.pool.Pool;
import com.tridium.devkit.disassemble.pool.PoolEntry;
import com.tridium.devkit.disassemble.pool.Utf8Entry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * EnclosingMethod_attribute
 * {
 *   u2 attribute_name_index;
 *   u4 attribute_length;
 *   u2 class_index;
 *   u2 method_index;
 * }
 */
public class EnclosingMethod
  extends Attribute
{
////////////////////////////////////////////////////////////////////////////////////
//                               Construction
////////////////////////////////////////////////////////////////////////////////////

  public EnclosingMethod(Utf8Entry name, int attributeLen, ClassEntry clazz, NameAndTypeEntry method)
  {
    super(name, attributeLen);
    this.clazz = clazz;
    this.method = method;
  }

////////////////////////////////////////////////////////////////////////////////////
//                                 Attributes
////////////////////////////////////////////////////////////////////////////////////

  public ClassEntry clazz;
  public NameAndTypeEntry method;

////////////////////////////////////////////////////////////////////////////////////
//                                  Input
////////////////////////////////////////////////////////////////////////////////////

  public static Attribute read(DataInput in, Pool pool, Utf8Entry name)
  throws IOException
  {
    // attribute_info
    int attributeLen = in.readInt();
    // grab indecies
    int clazz_index = in.readUnsignedShort();
    int method_index = in.readUnsignedShort();
    // resolve pool entries
    ClassEntry clazz_entry = (ClassEntry)pool.get(clazz_index);
    // A method index of 0, meaning the class is not enclosed by a method or constructor, becomes
    // null. write turns that null back into 0, and getPoolEntries skips it.
    NameAndTypeEntry method_entry = method_index != 0 ? (NameAndTypeEntry)pool.get(method_index) : null;
    return new EnclosingMethod(name, attributeLen, clazz_entry, method_entry);
  }

////////////////////////////////////////////////////////////////////////////////////
//                                 Output
////////////////////////////////////////////////////////////////////////////////////

  public void write(DataOutput out)
    throws IOException
  {
    out.writeShort(name.getIndex());
    // Two u2 indexes make the body exactly 4 bytes. Any other stored length throws
    // IllegalStateException after the name index is written.
    if (4 != attributeLen)
      throw new IllegalStateException();
    out.writeInt(4);
    out.writeShort(clazz.getIndex());
    out.writeShort(method == null ? 0 : method.getIndex());
  }

////////////////////////////////////////////////////////////////////////////////////
//                                  Misc
////////////////////////////////////////////////////////////////////////////////////

  public Collection<PoolEntry> getPoolEntries()
  {
    ArrayList<PoolEntry> arr = new ArrayList<>();
    arr.add(name);
    // The class entry's own getPoolEntries is used, so whatever it refers to is reported too.
    arr.addAll(clazz.getPoolEntries());
    if (method != null) arr.addAll(method.getPoolEntries());
    return arr;
  }
}
