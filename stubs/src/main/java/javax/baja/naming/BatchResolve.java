// Stand-in for the host framework: resolves many ords at once, keeping which of them resolved.
package javax.baja.naming;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public class BatchResolve
{
  public BatchResolve(BOrd[] ords) { this.ords = ords; this.targets = new OrdTarget[ords.length]; }

  /** Resolves each ord against the base; all of them are tried. */
  public BatchResolve resolve(BObject base, Context cx)
  {
    for (int i = 0; i < ords.length; ++i)
    {
      try { targets[i] = ords[i].resolve(base, cx); }
      catch (RuntimeException e) { targets[i] = null; if (failure == null) failure = e; }
    }
    return this;
  }

  /** The targets; unresolved when any ord failed. */
  public OrdTarget[] getTargets()
  {
    if (failure != null) throw failure instanceof UnresolvedException ? (UnresolvedException)failure : new UnresolvedException(failure.getMessage());
    return targets.clone();
  }

  public boolean isResolved(int i) { return targets[i] != null; }
  public OrdTarget getTarget(int i) { return targets[i]; }

  private final BOrd[] ords;
  private final OrdTarget[] targets;
  private RuntimeException failure;
}
