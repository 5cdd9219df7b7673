// Stand-in for the host framework: a compressing stream into memory that can be reused after reset().
package com.tridium.cloud.util;

import java.io.IOException;

public interface IResettableOutputMemoryStream extends AutoCloseable
{
  void write(byte[] b) throws IOException;
  void finish() throws IOException;
  byte[] toCompressedByteArray();
  void reset() throws IOException;
  void close() throws IOException;
}
