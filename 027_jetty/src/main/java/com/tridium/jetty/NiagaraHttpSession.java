/*
 * Extends Jetty's in-memory session so each HTTP session also carries a cross-server super id, the
 * client's remote host and Niagara authentication. The constructor reads the super id from the
 * request's super_session_id cookie. When SessionManager reports that id as already authenticated,
 * the constructor installs the matching user identity at once. Identity changes go through
 * changeId, which drops the session from SessionManager's table and re-adds it so lookups by the
 * new id work. invalidate with a cause records that cause in SessionManager before ending the
 * session.
 */
package com.tridium.jetty;

import com.tridium.authn.LoginFailureCause;
import com.tridium.nre.security.NiagaraBasicPermission;
import com.tridium.session.NiagaraSession;
import com.tridium.session.SessionManager;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.web.BWebService;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.security.authentication.SessionAuthentication;
import org.eclipse.jetty.server.session.AbstractSessionManager;
import org.eclipse.jetty.server.session.MemSession;

public class NiagaraHttpSession  
  extends MemSession
  implements NiagaraSession
{
  //////////////////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////////////////

  protected NiagaraHttpSession(AbstractSessionManager anAbstractSessionManager, HttpServletRequest request)
  {
    super(anAbstractSessionManager, request);    

    // getCookies returns null when the request has no cookies, so the loop is guarded. The first
    // cookie named super_session_id wins, and later duplicates are ignored.
    Cookie[] cookies = request.getCookies();
    if (cookies != null)
    {
      for (Cookie cookie : cookies)
      {
        if ("super_session_id".equals(cookie.getName()))
        {
          superId = cookie.getValue();

          break;
        }
      }
    }

    // Captured once at construction, so getRemoteHost reports the host that created the session,
    // not the host of later requests.
    remoteHost = request.getRemoteHost();

    // With no matching cookie the super id stays null. The user lookup and the attribute write run
    // inside doPrivileged, so they use this class's own permissions rather than those of the code
    // that triggered session creation.
    if (SessionManager.isAuthenticated(getSuperId()))
    {
      AccessController.doPrivileged(
        new PrivilegedAction<Object>()
        {
          public Object run()
          {
            doSetAuthenticated(SessionManager.getAuthenticatedUserFromSession(getSuperId()));
            return null;
          }
        }
      );
    }   
  }

  public Map<String, String> getSessionInfo()
  {
    return new HashMap<String, String>();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Identity
  ///////////////////////////////////////////////////////////////////////////

  public String getId()
  {
    return super.getId();
  }

  /** Moves the session to a new id in the session table. */
  void changeId(String clusterId, String nodeId)
  {
    // Removal must come before the id change and re-adding after it, so the table entry ends up
    // keyed under the new cluster and node ids.
    SessionManager.removeSession(this);
    setClusterId(clusterId);
    setNodeId(nodeId);
    SessionManager.addSession(this);
  }

  public String getSuperId()
  {
    return superId;
  }

  /**
   * Allow for changing of the super id. Requires the
   * MODIFY_SESSION_IDS permission when a security manager is installed.
   */
  public void setSuperId(String newId)
  {
    // The permission check runs before the assignment, so a caller without MODIFY_SESSION_IDS gets
    // a SecurityException and the id stays unchanged. With no security manager installed, any
    // caller may change the id.
    NiagaraBasicPermission initPermission = new NiagaraBasicPermission("MODIFY_SESSION_IDS");
    SecurityManager sm = System.getSecurityManager();
    if (sm != null)
    {
      sm.checkPermission(initPermission);
    }

    superId = newId;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Network info
  ///////////////////////////////////////////////////////////////////////////

  public String getRemoteHost()
  {
    return remoteHost;
  }  

  ///////////////////////////////////////////////////////////////////////////
  // Session timeout
  ///////////////////////////////////////////////////////////////////////////

  public long getCreationTime()
  {
    return super.getCreationTime();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Auditing
  ///////////////////////////////////////////////////////////////////////////

  /**
   * The target to use when auditing an action started by this session.
   */
  public String getAuditTarget()
  {
    // auditTarget is static, so the web service path is looked up once and then shared by every
    // session for as long as the class is loaded.
    if (auditTarget == null)
    {
      BWebService webService = (BWebService)Sys.getService(BWebService.TYPE);
      auditTarget = webService.toPathString();
    }

    return auditTarget;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Authentication
  ///////////////////////////////////////////////////////////////////////////

  public void doSetAuthenticated(BUser user)
  {
    // Stores the identity under the attribute key that Jetty's session authentication uses.
    // WebLogoutAuditor reads the same key to find the user when the session ends.
    setAttribute("org.eclipse.jetty.security.UserIdentity", 
                 new SessionAuthentication(
                       "NIAGARA_AUTH", 
                       new NiagaraUserIdentity(user), null));
  }

  ///////////////////////////////////////////////////////////////////////////
  // Invalidation
  ///////////////////////////////////////////////////////////////////////////

  public void invalidate(LoginFailureCause cause)
  {
    // The cause is recorded under the current id before invalidation, so NiagaraSessionHandler can
    // later look it up for a request that still carries this id.
    SessionManager.putCloseCause(this.getId(), cause);
    super.invalidate();
  }

  ///////////////////////////////////////////////////////////////////////////
  // super_sid
  ///////////////////////////////////////////////////////////////////////////
  
  // The super id is a server-to-server session identifier that is
  // separate from the locally generated session id.

  private static String auditTarget = null;
  private String superId = null;
  private final String remoteHost;
}
