package com.tridium.smartTableHx.export;

import com.tridium.hx.BDefaultHxProfile;
import com.tridium.smartTableHx.export.proxy.ProxyWebOp;

import java.util.logging.Logger;

import javax.baja.hx.HxOp;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.web.UserAgent;
import javax.baja.web.WebOp;

/**
 * ProxyHxOp provides an HxOp outside of a real web request.
 *
 */
public class ProxyHxOp extends HxOp
{
  /**
   * Construct a fake hx op from the specified ord target.
   *
   * @param target the target of the fake WebOp op
   * @param user user to return from getUser
   */
  public ProxyHxOp(OrdTarget target, BUser user) throws Exception
  {
    this(target);
    this.user  = user;
  }

  /**
   * Construct a fake hx op from the specified ord target.
   */
  public ProxyHxOp(OrdTarget target) throws Exception
  {
    super(new ProxyWebOp(target));
    setProfile(BDefaultHxProfile.INSTANCE);
  }

  public ProxyHxOp(WebOp op) throws Exception
  {
    super(op);
  }

  /**
   * Override getUserAgent() to always return a constant
   * Firefox browser agent.
   *
   * @return the browser in use for this request
   */
  public UserAgent getUserAgent()
  {
    return firefoxAgent;
  }

  /**
   * Return the user, or the admin user of the user service
   * if none was given.
   */
  public BUser getUser()
  {
    if (user != null) return user;
    try
    {
      BUserService userService = (BUserService)Sys.getService(BUserService.TYPE);
      return userService.getAdmin();
    }
    catch (Exception e)
    {
      logger.warning("Unable to retrieve admin user from the user service");
      return null;
    }
  }

  private static UserAgent firefoxAgent = new UserAgent("Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2 (.NET CLR 3.5.30729)");

  private static final Logger logger = Logger.getLogger("com.tridium.smartTableHx");

  private BUser user = null;
}
