// Stand-in for the host framework: base of objects that have one instance (agents, builds).
package javax.baja.sys;

public abstract class BSingleton extends BSimple
{
  public String encodeToString() { return getType().toString(); }
  public BObject decodeFromString(String s) { return this; }
  public boolean equals(Object o) { return o == this; }
  public int hashCode() { return System.identityHashCode(this); }
}
