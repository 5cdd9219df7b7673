/*
 * Wraps a Jetty handler, answers TRACE with 405 itself, and passes every other request on to the
 * wrapped handler.
 */
package com.tridium.jetty;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.HandlerWrapper;

/**
 * Refuses TRACE requests (405) before any other handler sees them.
 */
public final class DisallowTraceHandler
  extends HandlerWrapper
{
  @Override
  public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    // The method is compared ignoring case, so trace is refused as well.
    if ("TRACE".equalsIgnoreCase(request.getMethod()))
    {
      // Marking the request handled keeps Jetty from passing it further.
      baseRequest.setHandled(true);
      response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
      return;
    }
    super.handle(target, baseRequest, request, response);
  }
}
