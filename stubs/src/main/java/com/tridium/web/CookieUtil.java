// Stand-in for the host framework: reading and making the station's cookies (path "/", HTTP only).
package com.tridium.web;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public final class CookieUtil
{
  public static Cookie getCookieFromName(HttpServletRequest request, String name)
  {
    Cookie[] cookies = request.getCookies();
    if (cookies != null) for (Cookie c : cookies) if (c.getName().equals(name)) return c;
    return null;
  }

  public static Cookie createCookie(String name, String value, int maxAge)
  {
    Cookie c = new Cookie(name, value);
    c.setPath("/");
    c.setMaxAge(maxAge);
    c.setHttpOnly(true);
    return c;
  }

  private CookieUtil() {}
}
