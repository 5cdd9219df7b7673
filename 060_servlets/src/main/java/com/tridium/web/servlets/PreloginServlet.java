package com.tridium.web.servlets;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The first login page: asks for the username and goes on to the login page.
 */
public class PreloginServlet
  extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    LoginPage.write(req, resp, "login", req.getParameter("j_username"), false);
  }
}
