/*
 * Serves two fixed root paths from resources stored beside the class. The URI chooses the content
 * type, and only a URI that has a type is looked up as "rc" plus the URI, so every other path gets
 * 404 without any resource lookup. The whole file is read into memory first, so Content-Length can
 * be set exactly before the body is written.
 */
package com.tridium.web.servlets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the files that clients ask for at the root of the server:
 * /favicon.ico and /robots.txt, from this module's resources.
 */
public class DefaultServlet
  extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  @Override
  public void init()
  {
  }

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    String uri = request.getRequestURI();
    // For example, "/favicon.ico" gives "image/x-icon" and the resource "rc/favicon.ico", relative
    // to this class's package.
    String type = uri.equals("/favicon.ico") ? "image/x-icon" : uri.equals("/robots.txt") ? "text/plain" : null;
    InputStream in = type == null ? null : DefaultServlet.class.getResourceAsStream("rc" + uri);
    if (in == null)
    {
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    // The stream is closed by try-with-resources even if writing the response fails.
    try (InputStream file = in)
    {
      byte[] bytes = file.readAllBytes();
      response.setContentType(type);
      response.setContentLength(bytes.length);
      OutputStream out = response.getOutputStream();
      out.write(bytes);
      out.flush();
    }
  }
}
