/*
 * Decodes, re-encodes and measures one annotation element_value: a one-byte tag followed by a body
 * whose shape the tag selects. Constant, string and class tags carry one two-byte pool index, kept
 * as the resolved pool entry; 'e' carries two; '@' embeds a whole Annotation; '[' carries a count
 * and that many nested values. read, write, size and getPoolEntries all switch on the same tag
 * set, and read, write and size throw IOException on any tag they do not list, so a new tag must
 * be added to all four.
 */
package com.tridium.devkit.disassemble;

import com.tridium.devkit.disassemble.pool.DoubleEntry;
import com.tridium.devkit.disassemble.pool.FloatEntry;
import com.tridium.devkit.disassemble.pool.IntegerEntry;
import com.tridium.devkit.disassemble.pool.LongEntry;
import com.tridium.devkit.disassemble.pool.Pool;
import com.tridium.devkit.disassemble.pool.PoolEntry;
import com.tridium.devkit.disassemble.pool.Utf8Entry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class ElementValue {
    /**
     * Body of an 'e' value: the enum's type name and the constant's name, each a Utf8 pool entry.
     */
    static class EnumConstStruct {
        public Utf8Entry type_name_entry;
        public Utf8Entry const_name_entry; 
    }
    /**
     * Wraps one element of a '[' value; an array of these is what value holds for that tag.
     */
    static class ElementValueTable {
        public ElementValue elementValue;
        ElementValueTable( ElementValue elementValue ) {                            
            this.elementValue=elementValue;
        }
    }
    
    private ElementValue( byte tag, Object value ) {
        this.tag=tag;
        this.value=value;
    }
    
    public static ElementValue read( DataInput in, Pool pool )
                                        throws IOException {
        
        // The tag is read as a signed byte and compared with ASCII characters; any other byte
        // reaches the default case and raises IOException.
        byte tag = in.readByte();
        
        Object value = null;
        
        switch( tag ) {
        // Byte, char, int, short and boolean constants all point at an IntegerEntry in the pool.
        case 'B':
        case 'C':
        case 'I':
        case 'S':
        case 'Z':
            int int_index = in.readUnsignedShort();
            value = (IntegerEntry)pool.get( int_index );
            break;
        case 'J':
            int long_index = in.readUnsignedShort();
            value = (LongEntry)pool.get( long_index );
            break;
        case 'F':
            int float_index = in.readUnsignedShort();
            value = (FloatEntry)pool.get( float_index );
            break;
        case 'D':
            int double_index = in.readUnsignedShort();
            value = (DoubleEntry)pool.get( double_index );
            break;
        case 's':
            int const_value_index = in.readUnsignedShort();
            value = (Utf8Entry)pool.get( const_value_index );
            break;
        case 'c':
            int class_info_index = in.readUnsignedShort();
            // For 'c' the index refers to a Utf8 entry rather than a ClassEntry, hence the
            // Utf8Entry cast.
            value = (Utf8Entry)pool.get( class_info_index );
            break;
        case 'e':                                                        
            int type_name_index = in.readUnsignedShort();
            int const_name_index = in.readUnsignedShort();
            
            EnumConstStruct enumConst = new EnumConstStruct();
            enumConst.type_name_entry = (Utf8Entry)pool.get( type_name_index );
            enumConst.const_name_entry = (Utf8Entry)pool.get( const_name_index );
            value = enumConst;
            
            break;
        case '@':
            // Annotation.read calls back into this method for its own values, so nesting depth
            // follows the input.
            value = Annotation.read( in, pool );
            break;
        case '[': 
            // The count is unsigned, 0 to 65535; zero gives an empty array and a value 3 bytes
            // long.
            int num_values = in.readUnsignedShort(); 
            ElementValueTable[] elements = new ElementValueTable[ num_values ];
            for ( int i = 0; i< num_values; i++ ) {
                // Elements are kept in stream order so write emits them in the same order.
                elements[i] = new ElementValueTable( read( in, pool ));
            }
            value = elements;
            
            break;
        default: throw new IOException( "Invalid tag value: " + tag );
        }
        
        return new ElementValue( tag, value );
    }
    
    void write( DataOutput out ) throws IOException {
        // The tag goes out first, then the body in the same layout read consumed.
        out.writeByte( tag );
        
        switch( tag ) {
        case 'B':
        case 'C':
        case 'I':
        case 'S':
        case 'Z':
            out.writeShort( ((IntegerEntry) value).getIndex() );
            break;
        case 'J':
            out.writeShort( ((LongEntry) value).getIndex() );
            break;
        case 'F':
            out.writeShort( ((FloatEntry) value).getIndex() );
            break;
        case 'D':
            out.writeShort( ((DoubleEntry) value).getIndex() );
            break;
        case 's':
            out.writeShort( ((Utf8Entry) value).getIndex() );
            break;
        case 'c':
            out.writeShort( ((Utf8Entry) value).getIndex() );
            break;
        case 'e':
            EnumConstStruct enumConst = 
                (EnumConstStruct) value;
            // The type name index precedes the constant name index, matching read.
            out.writeShort( enumConst.type_name_entry.getIndex());       
            out.writeShort( enumConst.const_name_entry.getIndex());
            break;
        case '@':
            ((Annotation) value).write( out );
            break;
        case '[':
            ElementValueTable[] elements = 
                (ElementValueTable[]) value;
            // Count first, then each element, recursing for nested arrays and annotations.
            out.writeShort( elements.length );
            for ( int i = 0; i< elements.length; i++ ) {
                ElementValue current = elements[i].elementValue;
                current.write( out );
            }
            break;
        default: throw new IOException( "Invalid tag value: " + tag );
        }
    }
    
    /**
     * Size in bytes of the entire ElementValue Structure
     * @return num of bytes
     * @throws IOException
     */
    int size() throws IOException {
        // Example: an array of two int constants is 1 + 2 + (3 + 3) = 9 bytes; an enum constant is
        // 1 + 4 = 5 bytes.
        int unionSize = 0;
        switch( tag ) {
        case 'B':
        case 'C':
        case 'I':
        case 'S':
        case 'Z':
        case 'J':
        case 'F':
        case 'D':
        case 's':
        case 'c':
            unionSize = 2; 
            break;
        case 'e':
            unionSize = 4;
            break;
        case '@':
            // Annotation.size does not count the '@' tag byte, which is added once below.
            unionSize = ((Annotation) value).size();
            break;                          
        case '[':
            ElementValueTable[] elements = (ElementValueTable[]) value;
            for ( int i = 0; i< elements.length; i++ ) {
                ElementValue current = elements[i].elementValue;
                unionSize += current.size();
            }
            unionSize += 2;
            break;
        default: throw new IOException( "Invalid tag value: " + tag );
        }
        // add 1 for the tag field
        return unionSize + 1;
    }
    
    /**
     * The pool entries the value refers to; nested annotations and arrays add theirs.
     */
    Collection<PoolEntry> getPoolEntries() {
        ArrayList<PoolEntry> arr = new ArrayList<PoolEntry>();
        switch( tag ) {
        // Only the enum, annotation and array cases need unpacking; their entries are gathered
        // recursively in the order write emits them.
        case 'e':
            EnumConstStruct enumConst = (EnumConstStruct) value;
            arr.add( enumConst.type_name_entry );
            arr.add( enumConst.const_name_entry );
            break;
        case '@':
            arr.addAll( ((Annotation) value).getPoolEntries() );
            break;
        case '[':
            ElementValueTable[] elements = (ElementValueTable[]) value;
            for ( int i = 0; i< elements.length; i++ ) {
                arr.addAll( elements[i].elementValue.getPoolEntries() );
            }
            break;
        default:
            // every other tag read holds a single pool entry
            arr.add( (PoolEntry) value );
        }
        return arr;
    }
    
    /**
     * Selects how value is read: as set by read, it holds a pool entry, an EnumConstStruct, an
     * Annotation or an ElementValueTable array.
     */
    byte tag;
    Object value;
}
