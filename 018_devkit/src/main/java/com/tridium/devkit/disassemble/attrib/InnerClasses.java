/*
 * Represents the InnerClasses attribute, a table of nested-class records that each hold an inner
 * class, an outer class, a simple name and access flags. read turns each group of four u2 fields
 * into a Table, mapping index 0 to null for the three pool references and keeping the flags as a
 * raw number. write checks the length derived from the table size and writes the records back with
 * each null as 0. getPoolEntries reports the name and every non-null reference.
 */
package com.tridium.devkit.disassemble.attrib;

import com.tridium.devkit.disassemble.pool.ClassEntry;
import com.tridium.devkit.disassemble.pool.Pool;
import com.tridium.devkit.disassemble.pool.PoolEntry;
import com.tridium.devkit.disassemble.pool.Utf8Entry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.baja.nre.util.Array;

/**
 * InnerClasses_attribute
 * {
 *   u2 attribute_name_index;
 *   u4 attribute_length;
 *   u2 number_of_classes;
 *   {
 *     u2 inner_class_info_index;
 *     u2 outer_class_info_index;
 *     u2 inner_name_index;
 *     u2 inner_class_access_flags;
 *   } classes[number_of_classes];
 * }
 */
public class InnerClasses
  extends Attribute
{
////////////////////////////////////////////////////////////////////////////////////
//                             Inner Classes
////////////////////////////////////////////////////////////////////////////////////

  public static class Table
  {
    /**
     * Private, so records come only from read, and any of the three references may be null.
     */
    private Table(ClassEntry innerCls, ClassEntry outerCls, Utf8Entry innerName, int innerFlags)
    {
      this.innerCls = innerCls;
      this.outerCls = outerCls;
      this.innerName = innerName;
      this.innerFlags = innerFlags;
    }

    public ClassEntry innerCls;
    public ClassEntry outerCls;
    public Utf8Entry innerName;
    /**
     * The raw inner_class_access_flags bit mask, stored and written back without interpretation.
     */
    public int innerFlags;
  }

////////////////////////////////////////////////////////////////////////////////////
//                               Construction
////////////////////////////////////////////////////////////////////////////////////

  public InnerClasses(Utf8Entry name, int attributeLen, Table[] table)
  {
    super(name, attributeLen);
    // The records are wrapped in an Array, so users cast get(i) back to Table, as write does.
    this.table = new Array(table);
  }

////////////////////////////////////////////////////////////////////////////////////
//                                 Attributes
////////////////////////////////////////////////////////////////////////////////////

  public Array table;   // <Table>

////////////////////////////////////////////////////////////////////////////////////
//                                  Input
////////////////////////////////////////////////////////////////////////////////////

  public static Attribute read(DataInput in, Pool pool, Utf8Entry name) throws IOException
  {
    // attribute_info
    int attributeLen = in.readInt();
    // table entries
    Table[] varTable = new Table[in.readUnsignedShort()];
    for(int i=0; i<varTable.length; ++i)
    {
      int innerClsIdx = in.readUnsignedShort();
      int outerClsIdx = in.readUnsignedShort();
      int innerNameIdx = in.readUnsignedShort();
      int innerFlags = in.readUnsignedShort();
      // Under the class file format a zero index means absent: for example, the outer class is 0
      // for a local or anonymous class and the inner name is 0 for an anonymous one. No pool
      // lookup is made for a zero index.
      varTable[i]  = new Table(
        innerClsIdx == 0 ? null : (ClassEntry)pool.get(innerClsIdx),
        outerClsIdx == 0 ? null : (ClassEntry)pool.get(outerClsIdx),
        innerNameIdx == 0 ? null : (Utf8Entry)pool.get(innerNameIdx),
        innerFlags);
    }

    return new InnerClasses(name, attributeLen, varTable);
  }

////////////////////////////////////////////////////////////////////////////////////
//                                 Output
////////////////////////////////////////////////////////////////////////////////////

  public void write(DataOutput out)
    throws IOException
  {
    out.writeShort(name.getIndex());
    // Each record is four u2 fields, so the length is the u2 count plus eight bytes per record:
    // two records give 2 + 2*8 = 18.
    int len = 2 + table.size()*8;
    // A stored length that differs, such as after records are added to or removed from the table,
    // stops the write with IllegalStateException after the name index has been written.
    if (len != attributeLen)
      throw new IllegalStateException();
    out.writeInt(len);

    out.writeShort(table.size());
    for(int i=0; i<table.size(); ++i)
    {
      Table t = (Table)table.get(i);
      // Each null goes back out as 0, mirroring read, so absent references round-trip unchanged.
      out.writeShort(t.innerCls == null ? 0 : t.innerCls.getIndex());
      out.writeShort(t.outerCls == null ? 0 : t.outerCls.getIndex());
      out.writeShort(t.innerName == null ? 0 : t.innerName.getIndex());
      out.writeShort(t.innerFlags);
    }
  }

////////////////////////////////////////////////////////////////////////////////////
//                                Misc
////////////////////////////////////////////////////////////////////////////////////

  public Collection<PoolEntry> getPoolEntries()
  {
    ArrayList<PoolEntry> arr = new ArrayList<>();
    arr.add(name);
    for(int i=0; i<table.size(); ++i)
    {
      Table t = (Table)table.get(i);
      if (t.innerCls != null) arr.addAll(t.innerCls.getPoolEntries());
      if (t.outerCls != null) arr.addAll(t.outerCls.getPoolEntries());
      // innerName is a Utf8 entry and is added as is. The class entries go through getPoolEntries,
      // so their references are collected too.
      if (t.innerName != null) arr.add(t.innerName);
    }
    return arr;
  }
}
