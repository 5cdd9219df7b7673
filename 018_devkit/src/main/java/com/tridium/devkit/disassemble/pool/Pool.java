/*
 * Holds a class file's constant pool as an array indexed by pool slot, where slot 0 and the slot
 * after each long or double stay empty. read builds it from the binary form in three sweeps. The
 * constructor and write both call setIndexes, so each entry's index matches its slot before
 * anything referencing it is written. get rejects empty slots, so every slot that indexing or
 * writing visits must be filled.
 */
package com.tridium.devkit.disassemble.pool;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.nre.util.Array;

public class Pool
{

  public Pool(PoolEntry[] entries)
  {
    this.arr = new Array(entries);
    setIndexes();
  }

  public static Pool read(DataInput in) throws IOException
  {
    // The stored count is one more than the highest slot, so entries occupy slots 1 to count-1.
    int count = in.readUnsignedShort();
    PoolEntry[] entries = new PoolEntry[count];

    // read all entries; constants are built now, references only keep their indexes
    int n;
    Xref[] xref = new Xref[count];
    for (n=1; n<count; ++n)
    {
      xref[n] = new Xref(in.readByte());
      Xref xr = xref[n];
      switch(xr.tag)
      {
        case 1: { entries[n] = new Utf8Entry(in.readUTF()); break; }
        case 3: { entries[n] = new IntegerEntry(in.readInt()); break; }
        case 4: { entries[n] = new FloatEntry(in.readFloat()); break; }
        // The post-increment together with the loop's ++n skips the second slot that a long or
        // double occupies, leaving that slot's xref null.
        case 5: { entries[n++] = new LongEntry(in.readLong()); break;}
        case 6: { entries[n++] = new DoubleEntry(in.readDouble()); break;}
        // References only record their raw indexes here, because the entries they point to may
        // appear later in the stream.
        case 7: { xr.readIndexes(in, 1); break; }
        case 8: { xr.readIndexes(in, 1); break; }
        case 9: { xr.readIndexes(in, 2); break; }
        case 10: { xr.readIndexes(in, 2); break; }
        case 11: { xr.readIndexes(in, 2); break; }
        case 12: { xr.readIndexes(in, 2); break; }
        // Any tag other than those listed stops the read with IllegalStateException.
        default: {
          throw new IllegalStateException();
        }
      }
    }

    // pass 1 - Classes, Strings and NameAndTypes (which refer only to Utf8 entries)
    for (n=1; n<count; ++n)
    {
      Xref xr = xref[n];
      switch(xr.tag)
      {
        // This skip is required: the next slot's xref is null, and reading its tag would fail.
        case 5: { n++; break; } // LongEntry takes up 2 slots
        case 6: { n++; break; } // DoubleEntry takes up 2 slots
        case 7: { entries[n] = new ClassEntry((Utf8Entry)entries[xr.idx[0]]); break; }
        case 8: { entries[n] = new StringEntry((Utf8Entry)entries[xr.idx[0]]); break;}
        case 12: { entries[n] = new NameAndTypeEntry((Utf8Entry)entries[xr.idx[0]], (Utf8Entry)entries[xr.idx[1]]); break; }
        default: break;
      }
    }

    // pass 2 - field, method and interface method refs
    for (n=1; n<count; ++n)
    {
      Xref xr = xref[n];
      switch(xr.tag)
      {
        case 5: { n++; break; } // LongEntry takes up 2 slots
        case 6: { n++; break; } // DoubleEntry takes up 2 slots
        // This sweep runs after pass 1 because these casts need the ClassEntry and
        // NameAndTypeEntry objects that pass 1 created.
        case 9: { entries[n] = new FieldrefEntry((ClassEntry)entries[xr.idx[0]], (NameAndTypeEntry)entries[xr.idx[1]]); break;}
        case 10: { entries[n] = new MethodrefEntry((ClassEntry)entries[xr.idx[0]],(NameAndTypeEntry)entries[xr.idx[1]]); break;}
        case 11: { entries[n] = new InterfaceMethodrefEntry((ClassEntry)entries[xr.idx[0]],(NameAndTypeEntry)entries[xr.idx[1]]); break;}
        default: break;
      }
    }

    // construct pool
    return new Pool(entries);
  }

  ///////////////////////////////////////////////////////////////
  // Xref
  ///////////////////////////////////////////////////////////////

  static class Xref
  {
    Xref(int tag) { this.tag = tag; }
    void readIndexes(DataInput in, int len) throws IOException
    {
      idx = new int[len];
      for (int i=0; i<len; ++i)
        idx[i] = in.readUnsignedShort();
    }
    int tag;
    int[] idx;
  }

  ///////////////////////////////////////////////////////////////
  // Write
  ///////////////////////////////////////////////////////////////

  public void write(DataOutput out) throws IOException
  {
    // Reassigning indexes first keeps the u2 indexes written by referencing entries consistent
    // with the slot positions.
    setIndexes();
    // Example: a Utf8 at slot 1, a long at slots 2 and 3, and a class at slot 4 give an array of
    // 5, so the written count is 5.
    out.writeShort(size());
    for (int n=1; n<size(); ++n)
    {
      PoolEntry entry = get(n);
      entry.write(out);
      if (entry instanceof LongEntry || entry instanceof DoubleEntry) ++n;
    }
  }

  ///////////////////////////////////////////////////////////////
  // Indexes
  ///////////////////////////////////////////////////////////////

  private void setIndexes()
  {
    for (int n=1; n<size(); ++n)
    {
      PoolEntry entry = get(n);
      entry.setIndex(n);
      if (entry instanceof LongEntry || entry instanceof DoubleEntry) ++n;
    }
  }

  public PoolEntry get(int idx)
  {
    PoolEntry entry = (PoolEntry)arr.get(idx);
    if (entry == null) throw new IllegalStateException("no such entry: " + idx);
    return entry;
  }

  public int size()
  {
    return arr.size();
  }

  private Array arr;  // PoolEntry[]
}
