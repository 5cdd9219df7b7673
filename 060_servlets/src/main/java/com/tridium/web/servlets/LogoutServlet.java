/*
 * Handles logout for both GET and POST, with POST delegating to doGet. When a session exists, it
 * is marked as a manual logout and then invalidated. Every request, with or without a session,
 * ends in a redirect to the prelogin page under the context path.
 */
package com.tridium.web.servlets;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Ends the session (audited as a manual logout) and goes back to the prelogin page.
 */
public class LogoutServlet
  extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    HttpSession session = req.getSession(false);
    if (session != null)
    {
      // The marker must be set before invalidate(), because the Servlet API throws
      // IllegalStateException when setting an attribute on an invalidated session.
      session.setAttribute("com.tridium.WebLogoutAuditor.isManualLogout", Boolean.TRUE);
      session.invalidate();
    }
    resp.sendRedirect(req.getContextPath() + "/prelogin");
  }

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    doGet(req, resp);
  }
}
