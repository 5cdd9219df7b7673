// Stand-in for the host framework: the web environment of a user: home page and web profile.
package javax.baja.web;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;

public interface IWebEnv
{
  BOrd getHomePage(WebOp op);
  BObject getWebProfile(WebOp op);
}
