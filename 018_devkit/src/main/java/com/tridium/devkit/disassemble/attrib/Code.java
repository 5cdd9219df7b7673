/*
 * Models a method's Code attribute. read parses the stack and local limits, the raw bytecode, the
 * exception handler table and the nested attributes, resolving handler class indexes against the
 * pool and keeping the pool on the result. write rebuilds the body in a scratch buffer so its
 * length can be written ahead of it. getPoolEntries collects the name, the handler classes, every
 * pool index found by walking the bytecode with PoolEntryVisitor, and the nested attributes'
 * entries; that walk resolves indexes through the pool kept by read.
 */
package com.tridium.devkit.disassemble.attrib;

import com.tridium.devkit.disassemble.pool.ClassEntry;
import com.tridium.devkit.disassemble.pool.Pool;
import com.tridium.devkit.disassemble.pool.PoolEntry;
import com.tridium.devkit.disassemble.pool.PoolEntryContainer;
import com.tridium.devkit.disassemble.pool.Utf8Entry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.baja.nre.util.Array;

/**
 *  Code_attribute
 *  {
 *    u2        attribute_name_index;
 *    u4        attribute_length;
 *    u2        max_stack;
 *    u2        max_locals;
 *    u4        code_length;
 *    u1        code[code_length];
 *
 *    u2        exception_table_length;
 *    {
 *      u2      start_pc;
 *      u2      end_pc;
 *      u2      handler_pc;
 *      u2      catch_type;
 *    } exception_table[exception_table_length];
 *
 *    u2        attributes_count;
 *    attribute_info attributes[attributes_count];
 *  }
 */
public class Code
  extends Attribute
{
////////////////////////////////////////////////////////////////////////////////////
//                             Inner Classes
////////////////////////////////////////////////////////////////////////////////////

  public static class ExceptionTable
  {
    /**
     * Private, so entries are made only by read. A null catchType stands for a catch_type of 0,
     * which under the class file format catches every exception; write turns it back into 0.
     */
    private ExceptionTable(int startPc, int endPc, int handlerPc, ClassEntry catchType)
    { this.startPc = startPc; this.endPc = endPc; this.handlerPc = handlerPc; this.catchType = catchType; }

    public int startPc;
    public int endPc;
    public int handlerPc;
    public ClassEntry catchType;
  }

////////////////////////////////////////////////////////////////////////////////////
//                               Construction
////////////////////////////////////////////////////////////////////////////////////

  public Code(Utf8Entry name, int attributeLen, int maxStack, int maxLocals, byte[] bytes, ExceptionTable[] exceptionTable, AttributeArray attribs)
  {
    super(name, attributeLen);
    this.maxStack = maxStack;
    this.maxLocals = maxLocals;
    this.buffer = new CodeBuffer(bytes);
    this.exceptionTable = new Array(exceptionTable);
    this.attribs = attribs;
  }

////////////////////////////////////////////////////////////////////////////////////
//                                 Attributes
////////////////////////////////////////////////////////////////////////////////////

  public int maxStack;
  public int maxLocals;
  public CodeBuffer buffer;
  public Array exceptionTable;  // <ExceptionTable>
  public AttributeArray attribs;
  /**
   * Set only by read. PoolEntryVisitor resolves bytecode operands through it, so getPoolEntries
   * needs a Code that came from read.
   */
  private Pool pool;

////////////////////////////////////////////////////////////////////////////////////
//                                  Input
////////////////////////////////////////////////////////////////////////////////////

  public static Attribute read(DataInput in, Pool pool, Utf8Entry name) throws IOException
  {
    // attribute_info
    int attributeLen = in.readInt();
    // max_stack, max_locals
    int maxStack = in.readUnsignedShort();
    int maxLocals = in.readUnsignedShort();
    // collect all the code into buffer
    byte[] bytes = new byte[in.readInt()];
    // readFully waits for all code_length bytes and throws EOFException if the stream ends first.
    in.readFully(bytes, 0, bytes.length);
    // exception_table
    ExceptionTable[] exTable = new ExceptionTable[in.readUnsignedShort()];
    for(int i=0; i<exTable.length; ++i)
    {
      int startPc = in.readUnsignedShort();
      int endPc = in.readUnsignedShort();
      int handlerPc = in.readUnsignedShort();
      int catchIdx = in.readUnsignedShort();
      exTable[i] = new ExceptionTable(startPc, endPc, handlerPc, catchIdx == 0 ? null : (ClassEntry)pool.get(catchIdx));
    }
    // nested attrib
    AttributeArray attribs = AttributeArray.read(in, pool);
    // attributeLen is kept as it was read, but write recomputes the length from the body it
    // produces instead of reusing it.
    Code code = new Code(name, attributeLen, maxStack, maxLocals, bytes, exTable, attribs);
    code.pool = pool;
    return code;
  }

////////////////////////////////////////////////////////////////////////////////////
//                                 Output
////////////////////////////////////////////////////////////////////////////////////

  public void write(DataOutput out)
    throws IOException
  {
    // The body is assembled here first because attribute_length comes before it and is known only
    // once the nested attributes are written. For 10 bytes of code, one handler and no nested
    // attributes, the body is 2+2+4+10+2+8+2 = 30 bytes.
    CodeBuffer bb = new CodeBuffer();
    bb.writeShort(maxStack);
    bb.writeShort(maxLocals);

    bb.writeInt(buffer.getLength());
    bb.write(buffer.toByteArray(), 0, buffer.getLength());

    bb.writeShort(exceptionTable.size());
    for(int i=0; i<exceptionTable.size(); ++i)
    {
      ExceptionTable et = (ExceptionTable)exceptionTable.get(i);
      bb.writeShort(et.startPc);
      bb.writeShort(et.endPc);
      bb.writeShort(et.handlerPc);
      bb.writeShort(et.catchType == null ? 0 : et.catchType.getIndex());
    }

    // The nested count and attributes go into the same scratch buffer, so their bytes count toward
    // the length written below.
    attribs.write(bb);

    // The header is the name index followed by the measured body length, which puts six bytes
    // ahead of the body.
    out.writeShort(name.getIndex());
    out.writeInt(bb.getLength());
    out.write(bb.toByteArray(), 0, bb.getLength());
  }

////////////////////////////////////////////////////////////////////////////////////
//                                     Misc
////////////////////////////////////////////////////////////////////////////////////

  public Collection<PoolEntry> getPoolEntries()
  {
    ArrayList<PoolEntry> arr = new ArrayList<>();
    arr.add(name);
    for(int i=0; i<exceptionTable.size(); ++i)
    {
      ExceptionTable t = (ExceptionTable)exceptionTable.get(i);
      if (t.catchType != null)
        arr.addAll(t.catchType.getPoolEntries());
    }

    // Walking the bytecode picks up pool references held in instruction operands, such as field,
    // method and class operands, which are not stored in any field here.
    buffer.visitAll(new PoolEntryVisitor(arr));
    // The list is not deduplicated here, so the same entry can appear more than once.
    arr.addAll(attribs.getPoolEntries());

    return arr;
  }

  /**
   * PoolEntryVisitor is used to walk all the bytecodes.
   */
  class PoolEntryVisitor implements CodeBuffer.Visitor
  {
    /**
     * Appends into the caller's collection. Only the callbacks that carry a pool index do
     * anything; the rest have empty bodies.
     */
    PoolEntryVisitor(Collection<PoolEntry> arr) { this.arr = arr; }

    /** Adds the pool entry at the index and the entries it refers to. */
    private void add(int index)
    {
      // The index comes straight from an operand, so it must name a slot that exists in the pool
      // kept by read.
      PoolEntry e = pool.get(index);
      if (e instanceof PoolEntryContainer) arr.addAll(((PoolEntryContainer)e).getPoolEntries());
      else arr.add(e);
    }

    private final Collection<PoolEntry> arr;

    public void noOperand(int opcode) {}

    // ldc is the only one-byte operand that is a pool index
    public void unsigned1(int opcode, int operand) { if (opcode == 18) add(operand); }

    // every two-byte unsigned operand (ldc_w, ldc2_w, field, method and class ops) is a pool index
    public void unsigned2(int opcode, int operand) { add(operand); }

    public void branch2(int opcode, int operand) {}

    public void branch4(int opcode, int operand) {}

    public void iinc(int index, int constant) {}

    public void bipush(int constant) {}

    public void sipush(int constant) {}

    public void lookupswitch(int defaultBranch, int[] match, int[] offets) {}

    public void tableswitch(int defaultBranch, int low, int high, int[] offets) {}

    /**
     * The count byte of invokeinterface is ignored; only its two-byte pool index is resolved.
     */
    public void invokeInterface(int poolIndex, int count) { add(poolIndex); }

    /**
     * The dimensions byte is ignored; only the class index is resolved.
     */
    public void multianewarray(int poolIndex, int dimensions) { add(poolIndex); }

    public void wide_iinc(int index, int constant) {}

    public void wide(int subOpCode, int index) {}
  }
}
