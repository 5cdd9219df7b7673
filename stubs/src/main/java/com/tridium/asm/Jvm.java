// Stand-in for the host framework: operand kind of each JVM opcode (0 none, 1 u1, 2 u2, 3 branch2, 4 four bytes).
package com.tridium.asm;

public class Jvm
{
  public static final int[] OPCODE_ARGS = new int[256];

  static
  {
    int[] u1 = { 16, 18, 21, 22, 23, 24, 25, 54, 55, 56, 57, 58, 169, 188 };
    int[] u2 = { 17, 19, 20, 132, 178, 179, 180, 181, 182, 183, 184, 187, 189, 192, 193 };
    for (int op : u1) OPCODE_ARGS[op] = 1;
    for (int op : u2) OPCODE_ARGS[op] = 2;
    for (int op = 153; op <= 168; op++) OPCODE_ARGS[op] = 3;
    OPCODE_ARGS[198] = 3;
    OPCODE_ARGS[199] = 3;
    OPCODE_ARGS[185] = 4;  // invokeinterface: u2 index, count, 0
    OPCODE_ARGS[186] = 4;  // invokedynamic: u2 index, 0, 0
    OPCODE_ARGS[200] = 4;
    OPCODE_ARGS[201] = 4;
  }
}
