/*
 * Holds a class's members in a growable array and moves them to and from the binary stream. read
 * takes a u2 count and decodes that many members against the shared pool. write emits the current
 * size and then each member in index order, the same layout read expects.
 */
package com.tridium.devkit.disassemble;

import com.tridium.devkit.disassemble.pool.Pool;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.nre.util.Array;

/**
 * Wrapper around an array of Members.
 */
public class MemberArray extends Array
{
  public MemberArray()
  {
    super(Member.class);
  }

  public MemberArray(Member[] mem)
  {
    super(mem);
  }

  public static MemberArray read(DataInput in, Pool pool)
    throws IOException
  {
    Member[] mem = new Member[in.readUnsignedShort()];
    for(int i=0; i<mem.length; ++i) mem[i] = Member.read(in, pool);
    return new MemberArray(mem);
  }

  public void write(DataOutput out)
    throws IOException
  {
    out.writeShort(size());
    for(int i=0; i<size(); ++i)
      getMember(i).write(out);
  }

  /**
   * Get member at specified index.
   */
  public Member getMember(int i)
  {
    return (Member)get(i);
  }
}
