// Stand-in for the host framework: the bytes of an assembled class.
package com.tridium.asm;

public class Buffer
{
  public Buffer(byte[] bytes)
  {
    this.bytes = bytes;
    this.count = bytes.length;
  }

  public byte[] bytes;
  public int count;
}
