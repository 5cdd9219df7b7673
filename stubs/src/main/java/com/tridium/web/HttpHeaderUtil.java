// Stand-in for the host framework: the caching headers of responses.
package com.tridium.web;

import java.io.File;

import javax.servlet.http.HttpServletResponse;

public final class HttpHeaderUtil
{
  public static void neverCache(HttpServletResponse resp)
  {
    resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
    resp.setHeader("Pragma", "no-cache");
    resp.setDateHeader("Expires", 0);
  }

  public static void setLastModified(HttpServletResponse resp, File file) { resp.setDateHeader("Last-Modified", file.lastModified()); }

  private HttpHeaderUtil() {}
}
