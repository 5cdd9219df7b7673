// Stand-in for the host framework: gzip into memory, reusable after reset().
package com.tridium.cloud.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class ResettableGZIPOutputMemoryStream implements IResettableOutputMemoryStream
{
  public ResettableGZIPOutputMemoryStream() throws IOException { reset(); }

  public void write(byte[] b) throws IOException { out.write(b); }
  public void finish() throws IOException { out.finish(); }
  public byte[] toCompressedByteArray() { return mem.toByteArray(); }
  public void reset() throws IOException { mem.reset(); out = new GZIPOutputStream(mem); }
  public void close() throws IOException { out.close(); }

  private final ByteArrayOutputStream mem = new ByteArrayOutputStream();
  private GZIPOutputStream out;
}
