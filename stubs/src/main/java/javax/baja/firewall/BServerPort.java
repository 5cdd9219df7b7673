// Stand-in for the host framework: a server port setting, "<port>" or "loopback:<port>" (bound to this machine only).
package javax.baja.firewall;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

/**
 * Decoding parses what follows any "loopback:" prefix, a bad number giving an IOException; the
 * binding and public ports are one value.
 */
public final class BServerPort extends BSimple
{
  public static BServerPort make(int port, boolean loopback) { return new BServerPort(port, loopback); }

  private BServerPort(int port, boolean loopback) { this.port = port; this.loopback = loopback; }

  public int getBindingPort() { return port; }
  public int getPublicServerPort() { return port; }
  public boolean getBindToLoopback() { return loopback; }

  public String encodeToString() { return (loopback ? "loopback:" : "") + port; }

  public BObject decodeFromString(String s) throws IOException
  {
    boolean lo = s.startsWith("loopback:");
    try { return make(Integer.parseInt(lo ? s.substring(9) : s), lo); }
    catch (NumberFormatException e) { throw new IOException("Invalid port: " + s); }
  }

  private final int port;
  private final boolean loopback;
}
