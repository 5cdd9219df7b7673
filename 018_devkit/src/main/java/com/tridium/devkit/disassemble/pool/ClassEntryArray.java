/*
 * Holds a list of class references stored as a u2 count followed by one u2 pool index per class.
 * read resolves each index through the pool, which must already be built. write turns the entries
 * back into their current indexes.
 */
package com.tridium.devkit.disassemble.pool;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.baja.nre.util.Array;

public class ClassEntryArray implements PoolEntryContainer {

  public ClassEntryArray(ClassEntry[] members) {
    this.arr = new Array(members);
  }

  public Collection<PoolEntry> getPoolEntries() {
    // A set collapses entries shared by several members according to their equality, and the order
    // of the result is not defined.
    Set<PoolEntry> set = new HashSet<PoolEntry>();
    for(int i = 0; i < size(); i++){
      set.addAll(get(i).getPoolEntries());
    }

    return set;
  }


  public static ClassEntryArray read(DataInput in, Pool pool) throws IOException {
    ClassEntry[] ce = new ClassEntry[in.readUnsignedShort()];
    for(int i = 0; i < ce.length; i++){
      ce[i] = (ClassEntry)pool.get(in.readUnsignedShort());
    }

    return new ClassEntryArray(ce);
  }

  public void write(DataOutput out) throws IOException {
    out.writeShort(size());
    for(int i = 0; i < size(); i++){
      out.writeShort(get(i).getIndex());
    }
  }

  public ClassEntry get(int idx) {
    return (ClassEntry)arr.get(idx);
  }

  public int size() {
    return arr.size();
  }

  private Array arr;  // ClassEntry[]

}
