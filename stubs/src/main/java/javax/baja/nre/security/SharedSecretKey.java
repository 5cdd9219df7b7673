// Stand-in for the host framework: a named secret key shared between a client and a daemon.
package javax.baja.nre.security;

public class SharedSecretKey
{
  public SharedSecretKey(String name, byte[] key) { this.name = name; this.key = key.clone(); }

  public String getName() { return name; }
  public byte[] getKey() { return key.clone(); }

  private final String name;
  private final byte[] key;
}
