// Stand-in for the host framework: the authentication debug log.
package javax.baja.authn;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class AuthenticationUtil
{
  private AuthenticationUtil() {}

  public static void debug(Level level, String msg, Throwable e) { LOG.log(level, msg, e); }

  private static final Logger LOG = Logger.getLogger("authentication");
}
