/*
 * Models a source file attribute whose 2-byte payload is the pool index of a Utf8 entry naming the
 * source file. read resolves that index through the pool after the caller has resolved the
 * attribute name. write reverses this and throws if the stored length is anything but 2.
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

public class SourceFile extends Attribute {

  public SourceFile(Utf8Entry name, int attributeLen, Utf8Entry sourcefile) {
    super(name, attributeLen);
    this.sourcefile = sourcefile;
  }

  public static Attribute read(DataInput in, Pool pool, Utf8Entry name) throws IOException {
    int attributeLen = in.readInt();
    return new SourceFile(name, attributeLen, (Utf8Entry)pool.get(in.readUnsignedShort()));
  }
  @Override
  public void write(DataOutput out) throws IOException {
    out.writeShort(name.getIndex());
    if(2 != attributeLen) throw new IllegalStateException();
    out.writeInt(2);
    out.writeShort(sourcefile.getIndex());
  }
  @Override
  public Collection<PoolEntry> getPoolEntries() {
    // Reports both referenced Utf8 entries, which are the two indexes write depends on.
    ArrayList<PoolEntry> arr = new ArrayList<PoolEntry>();
    arr.add(name);
    arr.add(sourcefile);
    return arr;
  }


  public Utf8Entry sourcefile;
}
