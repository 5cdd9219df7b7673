// Stand-in for the host framework: answers in the request's language (Content-Language).
package com.tridium.web.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class LocaleFilter implements Filter
{
  public void init(FilterConfig config) {}
  public void destroy() {}

  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException
  {
    resp.setLocale(req.getLocale());
    chain.doFilter(req, resp);
  }
}
