// Stand-in for the host framework: makes the request's user and session the current ones of the thread.
package com.tridium.web.filters;

import java.io.IOException;

import javax.baja.user.BUser;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.tridium.session.NiagaraSession;
import com.tridium.session.SessionManager;

public class AddSubjectFilter implements Filter
{
  public void init(FilterConfig config) {}
  public void destroy() {}

  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException
  {
    HttpServletRequest http = (HttpServletRequest)req;
    HttpSession session = http.getSession(false);
    Object user = http.getUserPrincipal();
    SessionManager.setCurrent(session instanceof NiagaraSession ? (NiagaraSession)session : null, user instanceof BUser ? (BUser)user : null);
    try { chain.doFilter(req, resp); }
    finally { SessionManager.clearCurrent(); }
  }
}
