// Stand-in for the host framework: a method body as opcodes and pool operands, replayed into ASM.
package com.tridium.asm;

import java.util.ArrayList;
import java.util.List;
import org.objectweb.asm.MethodVisitor;

public class Code
{
  public Code(Assembler asm)
  {
    this.cp = asm.cp;
  }

  public void add(int opcode)
  {
    ops.add(new int[] { opcode });
  }

  public void add(int opcode, int operand)
  {
    ops.add(new int[] { opcode, operand });
  }

  void emit(MethodVisitor mv)
  {
    for (int[] op : ops)
    {
      int c = op[0];
      if (c >= 26 && c <= 45) mv.visitVarInsn(21 + (c - 26) / 4, (c - 26) % 4);       // xload_n
      else if (c >= 59 && c <= 78) mv.visitVarInsn(54 + (c - 59) / 4, (c - 59) % 4);  // xstore_n
      else if (c >= 182 && c <= 185)
      {
        String[] r = cp.refs.get(op[1]);
        mv.visitMethodInsn(c, r[0], r[1], r[2], c == 185);
      }
      else if (op.length == 1) mv.visitInsn(c);
      else throw new UnsupportedOperationException("opcode " + c);
    }
  }

  public final ConstantPool cp;
  private final List<int[]> ops = new ArrayList<>();
}
