// Stand-in for the host framework: a growable byte buffer written through an output stream.
package javax.baja.nre.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class ByteBuffer
{
  public OutputStream getOutputStream() { return out; }
  public byte[] toByteArray() { return out.toByteArray(); }
  public int getCount() { return out.size(); }

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
}
