// Stand-in for the host framework: adds the web service's security headers to each response.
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
import javax.servlet.http.HttpServletResponse;

public class TridiumSecurityFilter implements Filter
{
  public void init(FilterConfig config) {}
  public void destroy() {}

  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException
  {
    HttpServletResponse http = (HttpServletResponse)resp;
    BWebService service = (BWebService)Sys.getService(BWebService.TYPE);
    String frame = service.getString(BWebService.xFrameOptions);
    if (!frame.isEmpty()) http.setHeader("X-Frame-Options", frame);
    http.setHeader("X-Content-Type-Options", "nosniff");
    chain.doFilter(req, resp);
  }
}
