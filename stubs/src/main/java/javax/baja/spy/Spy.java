// Stand-in for the host framework: the diagnostics pages ("spy") of the runtime; the pages form a tree under ROOT (spy:/name).
package javax.baja.spy;

public abstract class Spy
{
  public static final SpyDir ROOT = new SpyDir();

  public abstract void write(SpyWriter out) throws Exception;
}
