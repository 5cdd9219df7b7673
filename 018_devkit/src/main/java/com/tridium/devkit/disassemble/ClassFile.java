package com.tridium.devkit.disassemble;

import com.tridium.devkit.disassemble.attrib.AttributeArray;
import com.tridium.devkit.disassemble.pool.ClassEntry;
import com.tridium.devkit.disassemble.pool.ClassEntryArray;
import com.tridium.devkit.disassemble.pool.Pool;
import com.tridium.devkit.disassemble.pool.PoolEntry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

///////////////////////////////////////////////////////////////
// ClassFile
///////////////////////////////////////////////////////////////

/**
 * A ClassFile consists of several fields which describe the
 * class as well as an attribute array intended for holding extra
 * properties of the class.
 */
public class ClassFile
{
  ///////////////////////////////////////////////////////////////
  // Attributes
  ///////////////////////////////////////////////////////////////

  public int majorVersion;
  public int minorVersion;
  public Pool pool;
  public int accessFlags;
  public ClassEntry thisClass;
  public ClassEntry superClass;
  public ClassEntryArray interfaces;
  public MemberArray fields;
  public MemberArray methods;
  public AttributeArray attribs;

  ///////////////////////////////////////////////////////////////
  // Construction
  ///////////////////////////////////////////////////////////////

  /**
   * Construct a ClassFile instance using the public fields.
   */
  public ClassFile( int majorVersion, int minorVersion, Pool pool, int accessFlags, ClassEntry thisClass, ClassEntry superClass,
    ClassEntryArray interfaces, MemberArray fields, MemberArray methods, AttributeArray attribs )
  {
    this.majorVersion = majorVersion;
    this.minorVersion = minorVersion;
    this.pool    = pool;
    this.accessFlags = accessFlags;
    this.thisClass = thisClass;
    this.superClass = superClass;
    this.interfaces = interfaces;
    this.fields = fields;
    this.methods = methods;
    this.attribs = attribs;
  }

  /**
   * Construct a ClassFile instance by reading the <code>.class</code> file.
   * First it reads a header followed by a pool, then flags, followed by a class name.
    * @throws java.io.IOException if the class file is invalid.
   */
  public static ClassFile read(DataInput in)
    throws IOException
  {
    //////////// magic
    int magic = in.readInt();
    // Input that does not start with the class file magic is rejected before anything else is
    // read.
    if (magic != 0xcafebabe) {
      throw new IOException( "Invalid magic" );
    }

    //////////// version (minor comes first in the class file)
    int minorVersion = in.readUnsignedShort();
    int majorVersion = in.readUnsignedShort();

    //////////// pool
    Pool pool = Pool.read(in);

    //////////// flags
    int flags = in.readUnsignedShort();

    ClassEntry thisClass = (ClassEntry)pool.get(in.readUnsignedShort());

    int superIdx = in.readUnsignedShort();
    // Index 0 means no superclass, which the class file format allows only for java.lang.Object;
    // write emits 0 back for it.
    ClassEntry superClass = superIdx == 0 ? null : (ClassEntry)pool.get( superIdx );

    // Java evaluates arguments left to right, so interfaces, fields, methods and attributes are
    // read in stream order. Reordering these arguments would misparse the file.
    return new ClassFile( majorVersion, minorVersion, pool, flags, thisClass, superClass, ClassEntryArray.read( in, pool ),
      MemberArray.read( in, pool ), MemberArray.read( in, pool ), AttributeArray.read( in, pool ) );
  }

  ///////////////////////////////////////////////////////////////
  // Methods
  ///////////////////////////////////////////////////////////////

  /**
   * Write the class file to the given output.
   */
  public void write(DataOutput out)
    throws IOException
  {
    //////////// magic
    out.writeInt(0xcafebabe);

    //////////// version (minor comes first in the class file)
    out.writeShort(minorVersion);
    out.writeShort(majorVersion);

    //////////// pool
    pool.write(out);

    //////////// flags
    out.writeShort( accessFlags );

    out.writeShort(thisClass.getIndex());
    out.writeShort(superClass == null ? 0 : superClass.getIndex());

    // These sections must be written in the same order that read consumes them.
    interfaces.write( out );
    fields.write(out);
    methods.write(out);
    attribs.write(out);
  }

  /**
   * Collect the pool entries referenced by the class, its members
   * and attributes, and print them.
   */
  public void compactPool()
  {
    // TreeSet sorts the entries and drops duplicates, so an entry shared by several members prints
    // once. The pool entries must be mutually comparable.
    Set set = new TreeSet();

    set.addAll( thisClass.getPoolEntries() );
    if( superClass != null )
      set.addAll( superClass.getPoolEntries() );
    set.addAll( interfaces.getPoolEntries() );

    for( int i = 0; i < fields.size(); i++ )
      collectFromMember(fields.getMember(i),set);

    for( int i = 0; i < methods.size(); i++ )
      collectFromMember(methods.getMember(i),set);

    set.addAll( attribs.getPoolEntries() );

    for( Iterator it = set.iterator(); it.hasNext(); )
      System.out.println( it.next() );
  }

  /**
   * A member's name and descriptor are pool entries themselves, and its attributes add theirs.
   */
  private void collectFromMember( Member m, Set set )
  {
    set.add( m.name );
    set.add( m.descriptor );
    set.addAll( m.attribs.getPoolEntries() );
  }
}
