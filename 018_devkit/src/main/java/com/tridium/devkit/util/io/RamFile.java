/*
 * Loads a whole file into a byte array at construction and serves it through DataInput reads from
 * one int position that seek moves; writeByte and writeBoolean overwrite bytes at that same
 * position. The array never grows, so writes only replace bytes already read, and nothing reaches
 * disk until writeAll writes the full array back to the file given to the constructor.
 */
package com.tridium.devkit.util.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * RamFile holds a whole file in memory, to be read and changed in
 * place at any position and written back with writeAll().
 */
public class RamFile
  implements DataInput
{
  public RamFile(File file)
    throws IOException
  {
    this.file = file;
    this.buf = Files.readAllBytes(file.toPath());
  }

  /**
   * The long position is narrowed to int and not checked here, so a position past the end only
   * shows up as an EOFException on the next read or write.
   */
  public void seek(long pos) { this.pos = (int)pos; }
  public long getFilePointer() { return pos; }
  public long length() { return buf.length; }

  public void writeByte(int b)
    throws IOException
  {
    // Writing at or past the end throws instead of growing the array, so length() stays the length
    // that was read.
    if (pos >= buf.length) throw new EOFException();
    buf[pos++] = (byte)b;
  }

  public void writeBoolean(boolean b)
    throws IOException
  {
    writeByte(b ? 1 : 0);
  }

  /**
   * Write the bytes held back to the file.
   */
  public void writeAll()
    throws IOException
  {
    Files.write(file.toPath(), buf);
  }

  /**
   * Reads after close see an empty array and throw EOFException.
   */
  public void close() { buf = new byte[0]; }

////////////////////////////////////////////////////////////////
// DataInput
////////////////////////////////////////////////////////////////

  public int readUnsignedByte()
    throws IOException
  {
    if (pos >= buf.length) throw new EOFException();
    return buf[pos++] & 0xFF;
  }

  public byte readByte() throws IOException { return (byte)readUnsignedByte(); }
  public boolean readBoolean() throws IOException { return readUnsignedByte() != 0; }
  public int readUnsignedShort() throws IOException { return (readUnsignedByte() << 8) | readUnsignedByte(); }
  public short readShort() throws IOException { return (short)readUnsignedShort(); }
  public char readChar() throws IOException { return (char)readUnsignedShort(); }
  /**
   * Big-endian, as DataInput requires: bytes 01 02 03 04 give 0x01020304.
   */
  public int readInt() throws IOException { return (readUnsignedShort() << 16) | readUnsignedShort(); }
  /**
   * Masking the low word keeps its sign bit from spreading over the high word.
   */
  public long readLong() throws IOException { return ((long)readInt() << 32) | (readInt() & 0xFFFFFFFFL); }
  public float readFloat() throws IOException { return Float.intBitsToFloat(readInt()); }
  public double readDouble() throws IOException { return Double.longBitsToDouble(readLong()); }
  /**
   * The shared routine reads a two-byte length and then modified UTF-8 bytes back through this
   * object's own read methods.
   */
  public String readUTF() throws IOException { return DataInputStream.readUTF(this); }

  public void readFully(byte[] b) throws IOException { readFully(b, 0, b.length); }

  public void readFully(byte[] b, int off, int len)
    throws IOException
  {
    // The range is checked before copying, so a short read leaves the position and the target
    // array untouched.
    if (pos + len > buf.length) throw new EOFException();
    System.arraycopy(buf, pos, b, off, len);
    pos += len;
  }

  public int skipBytes(int n)
  {
    // Clamped to the bytes left: with 10 bytes and pos 8, skipBytes(5) moves 2 and returns 2; a
    // negative n skips nothing.
    n = Math.max(0, Math.min(n, buf.length - pos));
    pos += n;
    return n;
  }

  public String readLine() { throw new UnsupportedOperationException(); }

  private final File file;
  private byte[] buf;
  private int pos;
}
