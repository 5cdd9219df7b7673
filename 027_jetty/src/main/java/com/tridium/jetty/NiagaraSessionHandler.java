package com.tridium.jetty;

import com.tridium.authn.LoginFailureCause;
import com.tridium.session.SessionManager;
import com.tridium.web.CookieUtil;

import javax.baja.web.authn.AuthMessage;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.http.HttpCookie;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.session.SessionHandler;

public class NiagaraSessionHandler
  extends SessionHandler
{
  protected void checkRequestedSessionId(Request baseRequest, HttpServletRequest request)
  {
    // first check the JSESSIONID cookie
    super.checkRequestedSessionId(baseRequest, request);

    // sid is the current JSESSIONID
    String sid = request.getRequestedSessionId();

    // get a callback for why the sid was removed
    LoginFailureCause cause = SessionManager.getCloseCause(sid);

    org.eclipse.jetty.server.SessionManager sessionManager = getSessionManager();
    HttpSession session = request.getSession(false);    
    if (sid == null || session == null)
    {
      // verify an Authorization header is present and it's of the correct format
      String authHeader = request.getHeader("Authorization");
      if (authHeader != null)
      {
        try
        {
          AuthMessage am = AuthMessage.decodeFromString(authHeader);        
          String handshakeToken = am.getParameter("handshakeToken");
          String authToken = null;
          if(handshakeToken == null && am.getScheme().equalsIgnoreCase("BEARER"))
          {
            authToken = am.getParameter("authToken");
          }
          if (handshakeToken != null || authToken != null)
          {
            sid = handshakeToken != null ? handshakeToken : authToken;
            // we have valid handshake token that we can attempt to use to recover a session
            session = sessionManager.getHttpSession(sid);
            baseRequest.setRequestedSessionId(sid);          
            if(session != null && sessionManager.isValid(session))
            {  
              // connect the session to the request
              baseRequest.setSession(session);
            }
            else
            {
              sid = null;
            }
          }
        }
        catch (IllegalArgumentException e)
        {
          // Invalid authorization header format:
          // leave the requested session id as it is (i.e., the JSESSIONID from Jetty)
        }
      }
    }

    Cookie token = CookieUtil.getCookieFromName(request, "NTOKEN");
    if (token != null)
    {
      // this has an NTOKEN cookie so use that to connect to another site
      if (sid == null || session == null)
      {
        String NToken = token.getValue();
        String uri = request.getRequestURI();
        sid = SessionManager.getSessionFromNtoken(NToken, NiagaraHttpSession.class, uri);
        
        if(sid != null)
        {
          // we have valid handshake token that we can attempt to use to recover a session
          session = sessionManager.getHttpSession(sid);
          baseRequest.setRequestedSessionId(sid);
          baseRequest.setRequestedSessionIdFromCookie(sid != null);
 
          if(session != null && sessionManager.isValid(session))
          {  
            // connect the session to the request
            baseRequest.setSession(session);
          }
   
          if(uri.startsWith("/wb/killntokens"))
          {
            HttpCookie c = sessionManager.getSessionCookie(session, request.getContextPath(), 
            request.isSecure());
            ((org.eclipse.jetty.server.Request)request).getResponse().addCookie(c);      
          }
        }

        if(sid == null || session == null || !sessionManager.isValid(session))
        {
          Cookie ntoken = CookieUtil.createCookie("NTOKEN", "", 0);
          ntoken.setHttpOnly(false);
          ((org.eclipse.jetty.server.Request)request).getResponse().addCookie(ntoken);
        }
      }
    }

    // if there's an cause associated with this session being 
    // destroyed then put the cause in an attribute for the auditor
    if (cause != null)
    {
      session = request.getSession(true);
      session.setAttribute("loginFailureCause", cause);
    }
  }
}
