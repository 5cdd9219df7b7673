// Stand-in for the host framework: the assembler's constant pool, handed on to the ASM ClassWriter.
package com.tridium.asm;

import java.util.HashMap;
import java.util.Map;
import org.objectweb.asm.ClassWriter;

public class ConstantPool
{
  ConstantPool(ClassWriter cw)
  {
    this.cw = cw;
  }

  public int utf(String s)
  {
    int i = cw.newUTF8(s);
    utf.put(i, s);
    return i;
  }

  public int method(String owner, int nameIdx, String desc)
  {
    int i = cw.newMethod(owner, utf.get(nameIdx), desc, false);
    refs.put(i, new String[] { owner, utf.get(nameIdx), desc });
    return i;
  }

  final ClassWriter cw;
  final Map<Integer, String> utf = new HashMap<>();
  final Map<Integer, String[]> refs = new HashMap<>();
}
