// Stand-in for the host framework: matches a servlet request's path against a pattern and reads its '/'-separated parts.
package com.tridium.web;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestUtil
{
  public RestUtil(HttpServletRequest req, HttpServletResponse resp)
  {
    this.resp = resp;
    String p = req.getPathInfo();
    path = p == null ? "" : p;
  }

  public boolean matches(Pattern p) { return p.matcher(path).matches(); }

  /** The part of the path at that index: "/a/b" has parts "a" (0) and "b" (1); null past the end. */
  public String get(int i)
  {
    String[] parts = path.startsWith("/") ? path.substring(1).split("/") : path.split("/");
    return i < parts.length ? parts[i] : null;
  }

  public void respondNoCache()
  {
    resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
    resp.setHeader("Pragma", "no-cache");
    resp.setDateHeader("Expires", 0);
  }

  private final HttpServletResponse resp;
  private final String path;
}
