/*
 * Delegates session id questions to SessionManager instead of keeping its own id set, so the add,
 * remove and invalidate hooks have nothing to record. Renewal finds the session by its old cluster
 * id and moves it to a freshly generated id through changeId.
 */
package com.tridium.jetty;

import com.tridium.session.SessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.session.AbstractSessionIdManager;

public class NiagaraSessionIdManager
  extends AbstractSessionIdManager 
{

  public boolean idInUse(String id)
  {
    return SessionManager.idInUse(id);
  }

  public void addSession(HttpSession session)
  {

  }

  public void removeSession(HttpSession session)
  {

  }

  public void invalidateAll(String id)
  {

  }

  /**
   * Generate a new sessionId through the SessionManager.
   */
  public String newSessionId(long seedTerm)
  {            
    // The seedTerm argument is not used, and the id comes entirely from SessionManager.
    return SessionManager.generateSessionId(NiagaraHttpSession.class, 25);
  }

  public void renewSessionId(String oldClusterId, String oldNodeId, HttpServletRequest request)
  {
    NiagaraHttpSession session = (NiagaraHttpSession)SessionManager.getNiagaraSession(oldClusterId, NiagaraHttpSession.class);
    // If no session is registered under the old id, renewal does nothing.
    if (session != null)
    {
      String newId = newSessionId(request.hashCode());
      session.changeId(newId, getNodeId(newId, request));
    }
  }

  protected void doStart() throws Exception
  {
    super.doStart();
  }
}
