/*
 * Writes a logout audit record whenever an authenticated HTTP session ends. On destruction it
 * reads the Jetty session authentication that NiagaraHttpSession stores and takes the BUser from
 * it. It then chooses between a manual logout and a timeout entry by whether the manual-logout
 * attribute is present. The record carries the session's audit target and remote host, and
 * sessions that never authenticated leave no record.
 */
package com.tridium.jetty;

import java.util.logging.Logger;

import javax.baja.security.AuditEvent;
import javax.baja.security.Auditor;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.eclipse.jetty.security.authentication.SessionAuthentication;
import org.eclipse.jetty.server.UserIdentity;

public class WebLogoutAuditor
  implements HttpSessionListener
{

  /**
   * This is triggered if the session ends due to timeout, click of the 
   * logout button, or server shutdown. A manual logout is recognized
   * by the manual logout attribute set on the session; any other
   * end is audited as a timeout.
   */
  public void sessionDestroyed(HttpSessionEvent httpSessionEvent)
  {
    // The cast expects sessions from NiagaraSessionManager, whose newSession creates only
    // NiagaraHttpSession.
    NiagaraHttpSession session = (NiagaraHttpSession)httpSessionEvent.getSession();    
    
    SessionAuthentication seshAuth = 
      (SessionAuthentication)session.getAttribute(
        "org.eclipse.jetty.security.UserIdentity");
    
    if(seshAuth != null)
    {    
      UserIdentity ui = seshAuth.getUserIdentity();
      // The principal is cast straight to BUser, matching identities that NiagaraHttpSession and
      // NiagaraLoginService build from a BUser.
      BUser user = (BUser)ui.getUserPrincipal();
      String username = user.getUsername();      
        
        Object fromLogoutServlet = 
          session.getAttribute("com.tridium.WebLogoutAuditor.isManualLogout");
        
        if (fromLogoutServlet != null) 
        {
          audit("Logout", 
                session.getAuditTarget(), 
                session.getRemoteHost(), 
                username);
        }
        else
        {
          // Any end without the manual-logout attribute, including server shutdown, is recorded as
          // a timeout.
          audit("Logout (Timeout)", 
                session.getAuditTarget(), 
                session.getRemoteHost(), 
                username);
        }                   
    }
  }

  public void sessionCreated(HttpSessionEvent httpSessionEvent)
  {
    // NO-OP
  }

  ////////////////////////////////////////////////////////////////
  // Auditing
  ////////////////////////////////////////////////////////////////   
  
  private static void audit(String auditType, String target, String remoteHost, String username)
  {
    // Every Throwable, Errors included, is caught and printed, so an auditing failure does not
    // propagate out of the session listener. With no auditor installed, nothing is written.
    try
    {
      Auditor auditor = Sys.getAuditor();
      if (auditor != null)
      {
        auditor.audit(
          new AuditEvent(auditType, target, remoteHost, "", "", username));
      }
    }
    catch(Throwable e)
    {
      e.printStackTrace();
    }
  }
  
  private final static Logger log = Logger.getLogger(WebLogoutAuditor.class.getName());
}
