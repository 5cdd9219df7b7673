// Stand-in for the host framework: gives the request the station's context (the web service) as an attribute.
package com.tridium.web.filters;

import java.io.IOException;

import javax.baja.sys.Sys;
import javax.baja.web.BWebService;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ContextFilter implements Filter
{
  public void init(FilterConfig config) {}
  public void destroy() {}

  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException
  {
    req.setAttribute("webService", Sys.getService(BWebService.TYPE));
    chain.doFilter(req, resp);
  }
}
