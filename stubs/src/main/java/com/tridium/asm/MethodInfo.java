// Stand-in for the host framework: one method of an assembled class.
package com.tridium.asm;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;

public class MethodInfo
{
  public MethodInfo(Assembler asm, int name, String desc, int flags, Code code)
  {
    this.name = asm.cp.utf.get(name);
    this.desc = desc;
    this.flags = flags;
    this.code = code;
  }

  void emit(ClassWriter cw)
  {
    MethodVisitor mv = cw.visitMethod(flags, name, desc, null, null);
    mv.visitCode();
    code.emit(mv);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  private final String name;
  private final String desc;
  private final int flags;
  private final Code code;
}
