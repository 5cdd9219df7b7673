// Stand-in for the host framework: deflate into memory, reusable after reset().
package com.tridium.cloud.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class ResettableDeflaterOutputMemoryStream implements IResettableOutputMemoryStream
{
  public ResettableDeflaterOutputMemoryStream() throws IOException { reset(); }

  public void write(byte[] b) throws IOException { out.write(b); }
  public void finish() throws IOException { out.finish(); }
  public byte[] toCompressedByteArray() { return mem.toByteArray(); }
  public void reset() throws IOException { mem.reset(); deflater.reset(); out = new DeflaterOutputStream(mem, deflater); }
  public void close() throws IOException { out.close(); deflater.end(); }

  private final ByteArrayOutputStream mem = new ByteArrayOutputStream();
  private final Deflater deflater = new Deflater();
  private DeflaterOutputStream out;
}
