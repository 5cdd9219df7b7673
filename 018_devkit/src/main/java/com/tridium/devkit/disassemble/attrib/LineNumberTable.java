/*
 * Models a line number table attribute: pairs of bytecode offset and source line, read from and
 * written back in the same binary layout. read expects the caller to have already consumed the
 * attribute name index and passes the resolved entry in. write emits that index, then the 4-byte
 * length, the count and the pairs.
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

public class LineNumberTable extends Attribute {

  public LineNumberTable(Utf8Entry name, int attributeLen, Table[] table) {
    super(name, attributeLen);
    this.table = new Array(table);
  }

  public static class Table {
    public int  startPc;
    public int  lineNumber;

    private Table(int startPc, int lineNumber) {
      this.startPc = startPc;
      this.lineNumber = lineNumber;
    }

  }
  public static Attribute read(DataInput in, Pool pool, Utf8Entry name) throws IOException {
    int attributeLen = in.readInt();
    Table[] lineTable = new Table[in.readUnsignedShort()];
    for(int i = 0; i < lineTable.length; i++) {
      lineTable[i] = new Table(in.readUnsignedShort(), in.readUnsignedShort());
    }
    return new LineNumberTable(name, attributeLen, lineTable);
  }
  @Override
  public void write(DataOutput out) throws IOException {
    out.writeShort(name.getIndex());
    // Length is the 2-byte count plus 4 bytes per pair, so 3 pairs give 2 + 3*4 = 14. If rows are
    // added or removed so that this no longer equals the stored length, write throws after
    // emitting only the name index.
    int len = 2+table.size()*4;
    if(len != attributeLen) throw new IllegalStateException();
    out.writeInt(len);
    out.writeShort(table.size());
    for(int i=0; i<table.size(); ++i) {
      Table t = (Table)table.get(i);
      out.writeShort(t.startPc);
      out.writeShort(t.lineNumber);
    }
  }

  @Override
  public Collection<PoolEntry> getPoolEntries() {
    ArrayList<PoolEntry> arr = new ArrayList<PoolEntry>();
    arr.add(name);
    return arr;
  }


  public Array table;  // Table[]
}
