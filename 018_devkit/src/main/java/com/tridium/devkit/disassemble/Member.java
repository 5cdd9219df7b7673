/*
 * Holds one field or method entry of a class file: access flags, Utf8 pool entries for its name
 * and descriptor, and its attribute array, read and written back in that order.
 */
package com.tridium.devkit.disassemble;

import com.tridium.devkit.disassemble.attrib.AttributeArray;
import com.tridium.devkit.disassemble.pool.Pool;
import com.tridium.devkit.disassemble.pool.Utf8Entry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Member {
    public Member( int accessFlags, Utf8Entry name, Utf8Entry descriptor, AttributeArray attribs ) {
        this.accessFlags = accessFlags;
        this.name = name;
        this.descriptor = descriptor;
        this.attribs = attribs;
    }
    public static Member read( DataInput in, Pool pool )
                                     throws IOException {
        // Java evaluates arguments left to right, so the flags, name index, descriptor index and
        // attributes are consumed in stream order.
        return new Member(in.readUnsignedShort(),
            (Utf8Entry)pool.get(in.readUnsignedShort()), 
            (Utf8Entry)pool.get(in.readUnsignedShort()), AttributeArray.read( in, pool ));
    }
    
    public void write( DataOutput out ) throws IOException {
        out.writeShort( accessFlags );
        out.writeShort( name.getIndex() );
        out.writeShort( descriptor.getIndex() );
        attribs.write(out);
    }
    
    public int accessFlags;
    public Utf8Entry name;
    public Utf8Entry descriptor;
    public AttributeArray attribs;
}
