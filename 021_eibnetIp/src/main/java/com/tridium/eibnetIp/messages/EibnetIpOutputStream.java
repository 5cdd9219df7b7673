/*
 * Collects bytes in memory, adding helpers for big-endian 16-bit values and for strings written
 * one byte per character.
 */
package com.tridium.eibnetIp.messages;

import com.tridium.eibnetIp.EibnetConst;

import java.io.ByteArrayOutputStream;

public class EibnetIpOutputStream extends ByteArrayOutputStream implements EibnetConst
{
  public static EibnetIpOutputStream make()
  {
    return new EibnetIpOutputStream();
  }

  private EibnetIpOutputStream()
  {
  }

  public void writeInt( int anyInt )
  {
      // Only the low 16 bits are written, high byte first. For example, 0x12345 writes 0x23 0x45.
      write((anyInt & 0xff00) >> 8);
      write(anyInt & 0xff);
  }
  
/**
 * Writes the bytes of the string, each masked with 0x7f.
 */
  public void writeString(String text)
  {
    // Uses the platform default charset before masking each byte to seven bits.
    byte[] stringBytes = text.getBytes();
    try
    {
      for(int i=0; i<stringBytes.length; i++)
      {
        write(stringBytes[i] & 0x7f);
      }
    }
    catch( ArrayIndexOutOfBoundsException e )
    {
      e.printStackTrace();
    }
  }

}
