/*
 * Maps /login/<name> to the resource rc/login/<name> beside the class. The name must be one plain
 * segment: an empty name, any slash or backslash, or a leading dot gets 404, as does a missing
 * resource. CSS files are given text/css; other types are guessed from the name, with
 * application/octet-stream as the fallback.
 */
package com.tridium.web.servlets;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the files of the login pages, /login/<name>, from this module's
 * resources (rc/login/<name>); no sub-directories.
 */
public class LoginFileServlet
  extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    // Path info starts with "/", which substring drops; for example, "/login.css" becomes
    // "login.css". A null path info becomes "" and so gets 404.
    String name = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
    InputStream in = name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")
      ? null : LoginFileServlet.class.getResourceAsStream("rc/login/" + name);
    if (in == null)
    {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    try (InputStream file = in)
    {
      String type = name.endsWith(".css") ? "text/css" : URLConnection.guessContentTypeFromName(name);
      resp.setContentType(type == null ? "application/octet-stream" : type);
      resp.getOutputStream().write(file.readAllBytes());
    }
  }
}
