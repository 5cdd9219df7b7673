package com.tridium.devkit.disassemble.attrib;

import com.tridium.asm.Jvm;

import javax.baja.nre.util.ByteBuffer;

/**
 * Byte buffer holding the bytecode of a method.
 */
public class CodeBuffer extends ByteBuffer
{
  public CodeBuffer(byte[] buf, int len)
  {
    super(buf, len);
  }

  public CodeBuffer(byte[] buf)
  {
    super(buf);
  }

  public CodeBuffer(int initialCapacity)
  {
    super(initialCapacity);
  }

  public CodeBuffer()
  {
  }

  /**
   * Walks instructions in order from offset 0. Each decoder returns its operand byte count, and
   * the loop adds 1 for the opcode byte itself.
   */
  public void visitAll(Visitor visitor)
  {
    // Switch padding is computed from offsets into this array, so the array must start at the
    // method's first instruction.
    byte[] code = getBytes();
    for(int n=0; n < code.length; n += opcode(code, n, visitor) + 1) ;
  }

  private int opcode(byte[] code, int n, Visitor v)
  {
    int opcode = u1(code, n);
    switch (opcode)
    {
      // ops with special operand layouts
      case 196: return wide(code, n, v);            // wide
      case 132: return iinc(code, n, v);            // iinc
      case 16: return bipush(code, n, v);           // bipush
      case 17: return sipush(code, n, v);           // sipush
      case 171: return lookupswitch(code, n, v);    // lookupswitch
      case 170: return tableswitch(code, n, v);     // tableswitch
      case 185: return invokeInterface(code, n, v); // invokeinterface
      case 197: return multianewarray(code, n, v);  // multianewarray

      default:
        // every other OPCODE_ARGS uses fixed amounts of operand data
        return normalOp(opcode, code, n, v);
    }
  }

  /**
   * The returned size counts the sub-opcode, a u2 local index and, for iinc only, a signed u2
   * constant: 1+2+2 = 5, otherwise 1+2 = 3. Any other sub-opcode throws.
   */
  private int wide(byte[] code, int n, Visitor v)
  {
    // wide
    int subOpCode = u1(code, n+1);
    int index = u2(code, n+2);
    switch (subOpCode)
    {
      case 132:  // iinc
        v.wide_iinc(index, s2(code, n+4));
        return 5;
      case 25:   // aload
      case 58:   // astore
      case 24:   // dload
      case 57:   // dstore
      case 23:   // fload
      case 56:   // fstore
      case 21:   // iload
      case 54:   // istore
      case 22:   // lload
      case 55:   // lstore
      case 169:  // ret
        v.wide(subOpCode, index);
        return 3;
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * The operands are an unsigned local index byte and a signed constant byte, so 2.
   */
  private int iinc(byte[] code, int n, Visitor v)
  {
    // iinc
    v.iinc(u1(code, n+1), s1(code, n+2));
    return 2;
  }

  /**
   * The operand is sign-extended, e.g. byte 0xFF gives -1.
   */
  private int bipush(byte[] code, int n, Visitor v)
  {
    // bipush
    v.bipush(s1(code, n+1));
    return 1;
  }

  private int sipush(byte[] code, int n, Visitor v)
  {
    // sipush
    v.sipush(s2(code, n+1));
    return 2;
  }

  /**
   * Padding aligns the operands to a multiple of 4 from the start of the code. E.g. an opcode at
   * n=5 gives pad=3, with padding bytes at 6 and 7 and operands starting at 8.
   */
  private int lookupswitch(byte[] code, int n, Visitor v)
  {
    // skip padding (pad counts the opcode byte too)
    int pad = 4 - n%4;
    int z = n + pad;
    // grab variable number of ints
    int defaultBranch = u4(code, z);
    int count = u4(code, z+4);
    // The operand bytes are padding, the default offset, npairs, then 8 per pair. With n=5 and
    // count=2 that is 2+8+16 = 26.
    int oplen = pad-1 + 8 + count*8;
    z += 8;
    int[] match = new int[count];
    int[] offsets = new int[count];
    for(int i=0; i<offsets.length; ++i)
    {
      match[i] = u4(code, z);
      offsets[i] = u4(code, z+4);
      z += 8;
    }
    v.lookupswitch(defaultBranch, match, offsets);
    return oplen;
  }

  private int tableswitch(byte[] code, int n, Visitor v)
  {
    // skip padding (pad counts the opcode byte too)
    int pad = 4 - n%4;
    int z = n + pad;
    // grab variable number of ints
    int defaultBranch = u4(code, z);
    int low = u4(code, z+4);
    int high = u4(code, z+8);
    // One offset per value in low..high, e.g. low=3 and high=5 give 3. With pad=4 the result is
    // oplen = 3+12+12 = 27.
    int count = high-low+1;
    int oplen = pad-1 + 12 + count*4;
    z += 12;
    int[] offsets = new int[count];
    for(int i=0; i<offsets.length; ++i)
    {
      offsets[i] = u4(code, z);
      z += 4;
    }

    v.tableswitch(defaultBranch, low, high, offsets);
    return oplen;
  }

  /**
   * The operands are a u2 pool index, a u1 count and one byte that is not read, so 4.
   */
  private int invokeInterface(byte[] code, int n, Visitor v)
  {
    // skip one byte of zeros
    v.invokeInterface(u2(code, n+1), u1(code, n+3));
    return 4;
  }

  /**
   * The operands are a u2 pool index and u1 dimensions, so 3.
   */
  private int multianewarray(byte[] code, int n, Visitor v)
  {
    v.multianewarray(u2(code, n+1), u1(code, n+3));
    return 3;
  }

  /**
   * The OPCODE_ARGS kind fixes the operand size: kinds 0..4 give 0, 1, 2, 2 and 4 bytes. Any other
   * kind throws.
   */
  private int normalOp(int opcode, byte[] code, int n, Visitor v)
  {
    int operand = -1;
    int inc = -1;
    switch (Jvm.OPCODE_ARGS[opcode])
    {
      case 0:  // no operand
        v.noOperand(opcode);
        inc = 0;
        break;

      case 1:  // unsigned 1 byte operand
        v.unsigned1(opcode, u1(code, n+1));
        inc = 1;
        break;

      case 2:  // unsigned 2 byte operand
        v.unsigned2(opcode, u2(code, n+1));
        inc = 2;
        break;

      case 3:  // 2 byte branch offset
        v.branch2(opcode, s2(code, n+1));
        inc = 2;
        break;

      case 4:  // 4 byte branch offset
        v.branch4(opcode, s4(code, n+1));
        inc = 4;
        break;

      default:
        throw new IllegalStateException();
    }

    if (inc == -1)
      throw new IllegalStateException();

    return inc;
  }

  // Helper methods to decode signed and unsigned big-endian integers at a fixed index.
  // Java bytes are signed, so any byte value >127 reads as a negative number;
  // the unsigned readers map it back into the range 0..255.
  private static int u1(byte[] code, int n) { byte b = code[n]; return b >= 0 ? (int) b : 256 + b; }
  private static int u2(byte[] code, int n) { return (u1(code, n+0) << 8) | u1(code, n+1); }
  /**
   * The result fills all 32 bits, so a top byte of 0x80 or more yields a negative int. The switch
   * fields are read as signed values this way.
   */
  private static int u4(byte[] code, int n) { return (u1(code, n+0) << 24) | (u1(code, n+1) << 16) | (u1(code, n+2) << 8) | u1(code, n+3); }
  private static int s1(byte[] code, int n) { return code[n]; }
  /**
   * The sign comes from the high byte, e.g. bytes FF FE give -2.
   */
  private static int s2(byte[] code, int n) { return (code[n+0] << 8) | u1(code, n+1); }
  private static int s4(byte[] code, int n) { return (code[n+0] << 24) | (u1(code, n+1) << 16) | (u1(code, n+2) << 8) | u1(code, n+3); }

  /**
   * CodeBuffer.Visitor is used to walk the code buffer
   */
  public interface Visitor
  {
    public void noOperand(int opcode);

    public void unsigned1(int opcode, int operand);

    public void unsigned2(int opcode, int operand);

    public void branch2(int opcode, int operand);

    public void branch4(int opcode, int operand);

    public void iinc(int index, int constant);

    public void bipush(int constant);

    public void sipush(int constant);

    public void lookupswitch(int defaultBranch, int[] match, int[] offets);

    public void tableswitch(int defaultBranch, int low, int high, int[] offets);

    public void invokeInterface(int poolIndex, int count);

    public void multianewarray(int poolIndex, int dimensions);

    public void wide_iinc(int index, int constant);

    public void wide(int subOpCode, int index);
  }
}
