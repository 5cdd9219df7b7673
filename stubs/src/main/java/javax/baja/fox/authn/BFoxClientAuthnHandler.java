// Stand-in for the host framework: the client side of a fox login scheme.
package javax.baja.fox.authn;

import com.tridium.authn.AuthenticationClient;
import com.tridium.fox.session.FoxSession;

import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;

public abstract class BFoxClientAuthnHandler extends BObject
{
  public abstract void handleAuthentication(FoxSession session, AuthenticationClient client) throws Exception;
  public abstract void setData(BIObject data);
}
