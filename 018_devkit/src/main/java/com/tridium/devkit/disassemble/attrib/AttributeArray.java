/*
 * Decodes and re-encodes a list of attributes. read takes a u2 count, resolves each attribute's
 * name index to a Utf8 pool entry and dispatches on that text to the matching attribute type's
 * read, which consumes the rest of that attribute from the stream. write emits the count and lets
 * each attribute write its own header and body in order. getPoolEntries gathers the pool entries
 * that every attribute refers to.
 */
package com.tridium.devkit.disassemble.attrib;

import com.tridium.devkit.disassemble.pool.Pool;
import com.tridium.devkit.disassemble.pool.PoolEntry;
import com.tridium.devkit.disassemble.pool.Utf8Entry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.baja.nre.util.Array;

/**
 * Wrapper around an array of Attributes.
 */
public class AttributeArray extends Array
{
  public AttributeArray()
  {
    super(Attribute.class);
  }

  public AttributeArray(Attribute[] attribs)
  {
    super(attribs);
  }

  public Collection<PoolEntry> getPoolEntries()
  {
    // A HashSet means an entry referenced by several attributes appears once, judged by the
    // entries' own equality, and the result has no defined order.
    Set<PoolEntry> set = new HashSet<>();
    for(int i=0; i<size(); ++i)
      set.addAll(getAttribute(i).getPoolEntries());
    return set;
  }

  public static AttributeArray read(DataInput in, Pool pool) throws IOException
  {
    Attribute[] attribs = new Attribute[in.readUnsignedShort()];
    for(int i=0; i<attribs.length; ++i)
    {
      // The name index must point at a Utf8Entry or the cast fails, and the match below is on
      // exact, case-sensitive text.
      Utf8Entry name = (Utf8Entry)pool.get(in.readUnsignedShort());
      // Each branch receives the stream positioned at attribute_length. Any name outside this list
      // stops the whole read with IllegalStateException.
      if(name.val.equals("Code")) attribs[i] = Code.read(in, pool, name);
      else if(name.val.equals("ConstantValue")) attribs[i] = ConstantValue.read(in, pool, name);
      else if(name.val.equals("Deprecated")) attribs[i] = Deprecated.read(in, pool, name);
      else if(name.val.equals("Exceptions")) attribs[i] = Exceptions.read(in, pool, name);
      else if(name.val.equals("InnerClasses")) attribs[i] = InnerClasses.read(in, pool, name);
      else if(name.val.equals("LineNumberTable")) attribs[i] = LineNumberTable.read(in, pool, name);
      else if(name.val.equals("LocalVariableTable")) attribs[i] = LocalVariableTable.read(in, pool, name);
      else if(name.val.equals("SourceFile")) attribs[i] = SourceFile.read(in, pool, name);
      else if(name.val.equals("Synthetic")) attribs[i] = Synthetic.read(in, pool, name);
      else if(name.val.equals("EnclosingMethod")) attribs[i] = EnclosingMethod.read(in, pool, name);
      else if(name.val.equals("Signature")) attribs[i] = Signature.read(in, pool, name);
      else if (name.val.equals("RuntimeVisibleAnnotations")) attribs[i] = RuntimeVisibleAnnotations.read(in, pool, name);
      else throw new IllegalStateException("Unknown attribute type " + name.val);
    }
    return new AttributeArray(attribs);
  }

  public void write(DataOutput out)
    throws IOException
  {
    out.writeShort(size());
    for(int i=0; i<size(); ++i)
      getAttribute(i).write(out);
  }

  /**
   * Get attribute at specified index.
   */
  public Attribute getAttribute(int i)
  {
    return (Attribute)get(i);
  }
}
