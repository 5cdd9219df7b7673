package com.tridium.web.servlets;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The login page: asks for the username and password and posts them to
 * j_security_check, where the station's authenticator checks them.
 */
public class LoginServlet
  extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    LoginPage.write(req, resp, "j_security_check", req.getParameter("j_username"), true);
  }
}
