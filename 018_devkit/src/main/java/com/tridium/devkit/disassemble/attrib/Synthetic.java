/*
 * Models a synthetic marker attribute, which carries no payload: only the name index and a length
 * are stored. read records whatever length it finds without consuming any further bytes. write
 * throws unless that length is 0, then writes a zero length.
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

public class Synthetic extends Attribute {

  public Synthetic(Utf8Entry name, int attributeLen) {
    super(name, attributeLen);
  }

  public static Attribute read(DataInput in, Pool pool, Utf8Entry name) throws IOException {
    int attributeLen = in.readInt();
    return new Synthetic(name, attributeLen);
  }
  @Override
  public void write(DataOutput out) throws IOException {
    out.writeShort(name.getIndex());
    if(0 != attributeLen) throw new IllegalStateException();
    out.writeInt(0);
  }
  @Override
  public Collection<PoolEntry> getPoolEntries() {
    ArrayList<PoolEntry> arr = new ArrayList<PoolEntry>();
    // The name is the only pool reference.
    arr.add(name);
    return arr;
  }
}
