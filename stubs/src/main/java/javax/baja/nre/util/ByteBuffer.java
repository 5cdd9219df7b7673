// Stand-in for the host framework: a growable byte buffer that is also a DataOutput.
package javax.baja.nre.util;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Appends to an array that doubles, to at least 16, when full; multi-byte writes go high byte
 * first, and getBytes gives the backing array itself when it is exactly full.
 */
public class ByteBuffer
  extends OutputStream
  implements DataOutput
{
  public ByteBuffer() { this(256); }
  public ByteBuffer(int capacity) { buf = new byte[capacity]; }
  public ByteBuffer(byte[] bytes) { this(bytes, bytes.length); }
  public ByteBuffer(byte[] bytes, int len) { buf = bytes; this.len = len; }

  /** The bytes written, exactly getLength() long. */
  public byte[] getBytes() { return len == buf.length ? buf : toByteArray(); }
  public int getLength() { return len; }
  public byte[] toByteArray() { return Arrays.copyOf(buf, len); }
  public int getCount() { return len; }
  public OutputStream getOutputStream() { return this; }

  public void write(int b)
  {
    if (len == buf.length) buf = Arrays.copyOf(buf, Math.max(16, len * 2));
    buf[len++] = (byte)b;
  }

  public void write(byte[] b, int off, int n) { for (int i = 0; i < n; i++) write(b[off + i]); }
  public void writeBoolean(boolean v) { write(v ? 1 : 0); }
  public void writeByte(int v) { write(v); }
  public void writeShort(int v) { write(v >> 8); write(v); }
  public void writeChar(int v) { writeShort(v); }
  public void writeInt(int v) { writeShort(v >> 16); writeShort(v); }
  public void writeLong(long v) { writeInt((int)(v >> 32)); writeInt((int)v); }
  public void writeFloat(float v) { writeInt(Float.floatToIntBits(v)); }
  public void writeDouble(double v) { writeLong(Double.doubleToLongBits(v)); }
  public void writeBytes(String s) { for (int i = 0; i < s.length(); i++) write(s.charAt(i)); }
  public void writeChars(String s) { for (int i = 0; i < s.length(); i++) writeChar(s.charAt(i)); }
  public void writeUTF(String s) throws IOException { new DataOutputStream(this).writeUTF(s); }

  private byte[] buf;
  private int len;
}
