// Stand-in for the host framework: the space a component lives in; this host has only the station's own.
package javax.baja.space;

public final class BComponentSpace
{
  public static final BComponentSpace STATION = new BComponentSpace();

  /** True for a client's copy of a remote station; the station's own space is not one. */
  public boolean isProxyComponentSpace() { return false; }

  private BComponentSpace() {}
}
