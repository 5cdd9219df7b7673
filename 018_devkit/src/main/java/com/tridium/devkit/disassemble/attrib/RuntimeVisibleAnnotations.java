/*
 * Wraps a runtime-visible annotations attribute as a list of Annotation objects. Parsing, sizing,
 * writing and pool references for each annotation are delegated to Annotation. Only the framing is
 * handled here: the name index, a 4-byte length and a 2-byte count.
 */
package com.tridium.devkit.disassemble.attrib;

import com.tridium.devkit.disassemble.Annotation;
import com.tridium.devkit.disassemble.pool.Pool;
import com.tridium.devkit.disassemble.pool.PoolEntry;
import com.tridium.devkit.disassemble.pool.Utf8Entry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.baja.nre.util.Array;

public class RuntimeVisibleAnnotations extends Attribute {
  Array annotations;
  public RuntimeVisibleAnnotations(Utf8Entry name,int attributeLen, Annotation[] annotationsTable) {
    super(name, attributeLen);
    this.annotations = new Array(annotationsTable);
  }

  public static RuntimeVisibleAnnotations read(DataInput in, Pool pool, Utf8Entry name) throws IOException {
    int attributeLen = in.readInt();
    // Each annotation consumes its own bytes from the stream in order, so the count must match the
    // annotations that follow.
    int num_annotations = in.readShort();
    Annotation[] annotationsTable = new Annotation[num_annotations];
    for(int i=0; i < annotationsTable.length; i++) {
      annotationsTable[i] = Annotation.read(in, pool);
    }
    return new RuntimeVisibleAnnotations(name, attributeLen, annotationsTable);
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeShort(name.getIndex());
    int childLength = 0;
    for (int i=0; i<annotations.size(); ++i) {
      Annotation annotation = (Annotation)annotations.get(i);
      childLength += annotation.size();
    }
    // The stored length must equal the annotations' summed size() plus 2 for the count. For
    // example, two annotations of sizes 6 and 8 require 16; any other length makes write throw.
    childLength += 2;
    if(childLength != attributeLen)throw new IllegalStateException();
    out.writeInt(attributeLen);
    out.writeShort(annotations.size());
    for (int i=0; i<annotations.size(); ++i) {
      Annotation annotation = (Annotation)annotations.get(i);
      annotation.write(out);
    }

  }

  @Override
  public Collection<PoolEntry> getPoolEntries() {
    ArrayList<PoolEntry> arr = new ArrayList<PoolEntry>();
    arr.add(name);
    // Collects the attribute name plus whatever each annotation reports, without removing
    // duplicates.
    for (int i=0; i<annotations.size(); ++i) {
      Annotation annotation = (Annotation)annotations.get(i);
      arr.addAll(annotation.getPoolEntries());
    }
    return arr;
  }
}
