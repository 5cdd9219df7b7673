/*
 * Models a local variable table attribute whose rows hold a bytecode range, a variable name and
 * descriptor from the constant pool, and a local slot number. read resolves the name and
 * descriptor indexes through the pool as it goes, so the pool must already be fully built. write
 * turns them back into indexes with getIndex, which relies on the pool having assigned indexes.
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

import javax.baja.nre.util.Array;

public class LocalVariableTable extends Attribute {

  public LocalVariableTable(Utf8Entry name, int attributeLen, Table[] table) {
    super(name, attributeLen);
    this.table = new Array(table);
  }

  public static class Table {
    public int  startPc;
    public int  len;
    public Utf8Entry name;
    public Utf8Entry descriptor;
    public int idx;

    private Table(int startPc, int len, Utf8Entry name, Utf8Entry descriptor, int idx) {
      this.startPc = startPc;
      this.len = len;
      this.name = name;
      this.descriptor = descriptor;
      this.idx = idx;
    }

  }

  public static Attribute read(DataInput in, Pool pool, Utf8Entry name) throws IOException {
    int attributeLen = in.readInt();
    Table[] varTable = new Table[in.readUnsignedShort()];
    for(int i = 0; i < varTable.length; i++) {
      // Arguments are evaluated left to right, matching the row layout: start, length, name index,
      // descriptor index, slot. A pool entry that is not a Utf8Entry fails the cast.
      varTable[i] = new Table(in.readUnsignedShort(),
                              in.readUnsignedShort(),
                              (Utf8Entry)pool.get(in.readUnsignedShort()),
                              (Utf8Entry)pool.get(in.readUnsignedShort()),
                              in.readUnsignedShort());
    }
    return new LocalVariableTable(name, attributeLen, varTable);
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeShort(name.getIndex());
    // Each row is five u2 values, so 2 rows give 2 + 2*10 = 22 bytes.
    int len = 2+table.size()*10;
    if(len != attributeLen) throw new IllegalStateException();
    out.writeInt(len);
    out.writeShort(table.size());
    for(int i = 0; i < table.size(); ++i) {
      Table t = (Table)table.get(i);
      out.writeShort(t.startPc);
      out.writeShort(t.len);
      out.writeShort(t.name.getIndex());
      out.writeShort(t.descriptor.getIndex());
      out.writeShort(t.idx);
    }
  }
  @Override
  public Collection<PoolEntry> getPoolEntries() {
    ArrayList<PoolEntry> arr = new ArrayList<PoolEntry>();
    arr.add(name);
    // Every row's name and descriptor are added, so entries shared by several rows appear more
    // than once in the list.
    for(int i = 0; i < table.size(); ++i) {
      Table t = (Table)table.get(i);
      arr.add(t.name);
      arr.add(t.descriptor);
    }
    return arr;
  }

  public Array table;
}
