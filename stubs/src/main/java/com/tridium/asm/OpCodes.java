// Stand-in for the host framework: the assembler's opcode constants, as the JVM numbers them.
package com.tridium.asm;

public interface OpCodes
{
  int ALOAD_0 = 42;
  int RETURN = 177;
  int INVOKESPECIAL = 183;
}
