// Stand-in for the host framework: a class assembler that hands the class file writing on to ASM.
package com.tridium.asm;

import java.util.ArrayList;
import java.util.List;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class Assembler
{
  public Assembler(String name, String superClass, int flags, String[] interfaces)
  {
    this.superClass = superClass;
    cw.visit(Opcodes.V1_8, flags, name.replace('.', '/'), null, superClass, interfaces);
  }

  public void addMethod(MethodInfo m)
  {
    methods.add(m);
  }

  public Buffer compile()
  {
    for (MethodInfo m : methods) m.emit(cw);
    cw.visitEnd();
    return new Buffer(cw.toByteArray());
  }

  final ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
  public final ConstantPool cp = new ConstantPool(cw);
  public String superClass;
  private final List<MethodInfo> methods = new ArrayList<>();
}
