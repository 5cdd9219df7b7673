/*
 * Reads and writes one annotation structure of a class file: a type index, a pair count, then for
 * each pair a name index and an ElementValue. Names and types are held as constant pool entries
 * rather than raw indices, so write emits whatever index each entry reports at that moment. size
 * adds up the bytes write would produce, and getPoolEntries lists every entry the structure
 * depends on. Reading and writing recurse through ElementValue, which can itself hold nested
 * annotations.
 */
package com.tridium.devkit.disassemble;

import com.tridium.devkit.disassemble.pool.Pool;
import com.tridium.devkit.disassemble.pool.PoolEntry;
import com.tridium.devkit.disassemble.pool.Utf8Entry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.baja.nre.util.Array;

public class Annotation {
  
  /**
   * One name/value pair; its size is two bytes for the name index plus the value's own encoded
   * size, so a pair holding an int constant takes 2 + 3 = 5 bytes.
   */
  public static class ElementValuePairTable {
      public Utf8Entry element_name_entry;
      public ElementValue elementValue;
      
      ElementValuePairTable( Utf8Entry element_name_entry, ElementValue elementValue ) {
          this.element_name_entry = element_name_entry;
          this.elementValue = elementValue;
      }
      
      int size() throws IOException {
          return elementValue.size() + 2;
      }
  }
  
  private Annotation( Utf8Entry type_entry, ElementValuePairTable[] elementValuePairs ) {
      this.type_entry = type_entry;
      this.element_value_pairs = new Array( elementValuePairs );
  }
  
  public static Annotation read( DataInput in, Pool pool )
                                      throws IOException {
      Utf8Entry type_entry = null;
      ElementValuePairTable[] table = null;
      
      // The cast throws ClassCastException if that pool slot does not hold a Utf8Entry.
      int type_index = in.readUnsignedShort();
      type_entry = (Utf8Entry)pool.get( type_index );
      
      int numElementValuePairTables = in.readUnsignedShort( );
      table = new ElementValuePairTable[ numElementValuePairTables];
      
      for ( int i=0; i < table.length; i++ ) {
          int element_name_index = in.readUnsignedShort();
          Utf8Entry element_name_entry = (Utf8Entry)pool.get( element_name_index );
          
          // The value's bytes follow the name index directly, and the pairs are stored in stream
          // order so write reproduces them in the same order.
          ElementValue value = ElementValue.read( in, pool);
          
          table[i] = new ElementValuePairTable( element_name_entry, value );
      }
      
      return new Annotation( type_entry, table );
  }
  
  public void write( DataOutput out ) throws IOException {
      out.writeShort( type_entry.getIndex() );
      // The count is taken from the pair list itself, so it always agrees with the number of pairs
      // the loop below writes.
      out.writeShort( element_value_pairs.size() );
      for ( int i=0; i<element_value_pairs.size(); i++ ) {
          ElementValuePairTable current = (ElementValuePairTable)
              element_value_pairs.get( i );
          out.writeShort(current.element_name_entry.getIndex());
          current.elementValue.write( out );
      }
  }
  
  /**
   * Size in bytes of the entire structure Annotation
   * @return num of bytes
   * @throws IOException
   */
  public int size() throws IOException {
      // Example: one pair with an int value gives 5 bytes of pairs, plus 2 + 2, for 9 bytes in
      // all.
      int childSize = 0;
      for ( int i=0; i<element_value_pairs.size(); i++ ) {
          ElementValuePairTable current = (ElementValuePairTable)
              element_value_pairs.get( i );
          childSize += current.size();
                   
      }
      
      // type index and pair count, two bytes each
      return childSize + 2 + 2;
  }
  
  /**
   * The pool entries the annotation refers to: its type, and each pair's name and value.
   */
  public Collection<PoolEntry> getPoolEntries() {
      ArrayList<PoolEntry> arr = new ArrayList<PoolEntry>();
      // The type comes first, then each pair's name followed by its value's entries; duplicates
      // are not removed here.
      arr.add( type_entry );
      for ( int i=0; i<element_value_pairs.size(); i++ ) {
          ElementValuePairTable current = (ElementValuePairTable)
              element_value_pairs.get( i );
          arr.add( current.element_name_entry );
          arr.addAll( current.elementValue.getPoolEntries() );
      }
      return arr;
  }
  
  public Utf8Entry type_entry;
  public Array element_value_pairs = null;
}
