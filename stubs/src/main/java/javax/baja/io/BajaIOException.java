// Stand-in for the host framework: an I/O error of the host.
package javax.baja.io;

import java.io.IOException;

public class BajaIOException extends IOException
{
  public BajaIOException(String msg) { super(msg); }
}
