// Stand-in for the host framework: the station side of a fox login scheme; answers the login module's callbacks over its session.
package javax.baja.fox.authn;

import com.tridium.fox.session.FoxSession;

import javax.baja.sys.BObject;
import javax.security.auth.callback.CallbackHandler;

public abstract class BFoxCallbackHandler extends BObject implements CallbackHandler
{
  public void setSession(FoxSession session) { this.session = session; }
  public abstract String getUsername();

  protected FoxSession session;
}
