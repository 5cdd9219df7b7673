/*
 * Answers three fixed GET targets ahead of the rest of the server. The root path is redirected to
 * /ord, and the two well-known files are served by a wrapped DefaultServlet whose init and destroy
 * follow this handler's start and stop.
 */
package com.tridium.jetty;

import com.tridium.web.servlets.DefaultServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * NiagaraDefaultHandler handles the GET requests for "/", "/favicon.ico"
 * and "/robots.txt".
 */
final class NiagaraDefaultHandler
  extends AbstractHandler
{
  protected void doStart() throws Exception
  {
    super.doStart();
    defaultServlet.init();
  }

  protected void doStop() throws Exception
  {
    super.doStop();
    defaultServlet.destroy();
  }

  public void handle(String target,
                     Request baseRequest,
                     HttpServletRequest request,
                     HttpServletResponse response)
         throws IOException, ServletException
  {
    // Only GET requests for these exact targets are marked handled. Anything else returns
    // untouched, so Jetty passes it on to later handlers.
    if (request.getMethod().equals("GET"))
    {
      if (target.equals("/"))
      {
        response.sendRedirect("/ord");
        baseRequest.setHandled(true);
      }
      else if (target.equals("/favicon.ico") ||
               target.equals("/robots.txt"))
      {
        defaultServlet.service(request, response);
        // The status is forced to 200 after the servlet has run, whatever status the servlet set.
        response.setStatus(HttpServletResponse.SC_OK);
        baseRequest.setHandled(true);
      }
    }
  }

  private DefaultServlet defaultServlet = new DefaultServlet();
}
