// Stand-in for the host framework: a history extension that records each change of value.
package javax.baja.history.ext;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCovHistoryExt extends BHistoryExt
{
  protected boolean isDue() { return true; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCovHistoryExt.class);
}
