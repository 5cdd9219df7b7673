// Stand-in for the host framework: a session through which the components of a remote station are seen as proxies.
package javax.baja.fox;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BFoxProxySession extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxProxySession.class);

  /** The context calls through the session run in. */
  public javax.baja.sys.Context getSessionContext() { return null; }
}
