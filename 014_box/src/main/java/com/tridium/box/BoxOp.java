package com.tridium.box;

import java.util.HashMap;
import java.util.Map;

import javax.baja.box.BBoxClientEnv;
import javax.baja.naming.BOrd;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.user.BUser;
import javax.baja.util.Version;
import javax.baja.web.IWebEnv;
import javax.baja.web.WebOp;

/**
 * Basic context implementation with a request map. Keeps track of request
 * information such as whether or not the request was made via HTTP or HTTPS.
 */
public final class BoxOp
  extends BasicContext
{
  public BoxOp(Context base, boolean isSecure, String remoteAddr)
  {
    super(base);
    this.isSecure = isSecure;
    this.remoteAddr = remoteAddr;
  }

  /**
   * The map is created on the first put. A get before any put returns null, the same as a missing
   * key.
   */
  public Object get(Object key)
  {
    if (requestMap == null) return null;
    return requestMap.get(key);
  }

  public void put(Object key, Object val)
  {
    if (requestMap == null) requestMap = new HashMap<>();
    requestMap.put(key, val);
  }

  public String getUsername()
  {
    BUser u = getUser();
    // Returns an empty string, not null, when there is no user.
    return (u != null) ? u.getUsername() : "";
  }

  public BOrd getHomePage()
  {
    WebOp webOp = getWebOp();
    BUser user = getUser();
    // When a WebOp exists, only its web env supplies the home page. If that env is null, BOrd.NULL
    // is returned even if the user has a home page.
    if (webOp != null)
    {
      IWebEnv webEnv = webOp.getWebEnv();
      if (webEnv != null)
        return webEnv.getHomePage(webOp);
    }
    else if (user != null)
    {
      return user.getHomePage();
    }
    return BOrd.NULL;
  }

  public BBoxClientEnv getClientEnv() { return clientEnv; }

  void setClientEnv(BBoxClientEnv env) { clientEnv = env; }

  /**
   * Get protocol version
   */
  public Version getVersion() { return version; }

  public boolean isVersion2OrGreater()
  {
    // True when the version is equal to or later than 2.
    return version.compareTo(BoxOp.boxVersion2) > -1;
  }

  /**
   * Set protocol version
   */
  void setVersion(String verString)
  {
    // "1" and "2" reuse the shared constants, and any other string is parsed as a Version. A null
    // string throws a NullPointerException.
    if (verString.equals("1"))
      version = boxVersion1;
    else if (verString.equals("2"))
      version = boxVersion2;
    else
      version = new Version(verString);
  }

  /**
   * Get the first WebOp in the base context chain of this BoxOp, or null if there is none
   */
  public WebOp getWebOp()
  {
    Context baseCx = getBase();

    // Walks the base chain outward and stops at the first WebOp. Returns null if the chain ends
    // without one.
    while ( baseCx != null
      && !( baseCx instanceof WebOp)
      )
    {
      baseCx = baseCx.getBase();
    }

    return (WebOp) baseCx;
  }

  public boolean isSecure()
  {
    return isSecure;
  }

  public String getRemoteAddr()
  {
    return remoteAddr;
  }

  public String getProfileTypeSpec()
  {
    String profileTypeSpec = "";
    WebOp webOp = getWebOp();
    if ( webOp != null )
    {
      IWebEnv webEnv = webOp.getWebEnv();
      if ( webEnv != null )
      {
        profileTypeSpec = webEnv.getWebProfile(webOp).getType().toString();
      }
    }
    return profileTypeSpec;
  }
////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private Map<Object, Object> requestMap   = null;
  /**
   * Starts as the service default until setClientEnv replaces it.
   */
  private BBoxClientEnv clientEnv = BBoxService.defaultClientEnv;
  private final boolean isSecure;
  private final String remoteAddr;


////////////////////////////////////////////////////////////////
// Version
////////////////////////////////////////////////////////////////

  /**
   * Box version 1.
   */
  public static final Version boxVersion1 = new Version("1");

  /**
   * Box version 2.
   */
  public static final Version boxVersion2 = new Version("2");

  /**
   * Version of the Box protocol used for this op.
   */
  private Version version = boxVersion1;
}
