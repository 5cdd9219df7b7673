// Stand-in for the host framework: the HTTP side of a login scheme: takes the login requests (0 done, 1 answered, 3 not
// this handler's) and then answers the login module's callbacks.
package javax.baja.web.authn;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.security.auth.callback.CallbackHandler;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BWebCallbackHandler extends BObject implements CallbackHandler
{
  public abstract int handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException;
  public abstract String getUsername();
}
