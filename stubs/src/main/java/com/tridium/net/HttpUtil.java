// Stand-in for the host framework: URL encoding of texts (UTF-8).
package com.tridium.net;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class HttpUtil
{
  public static String encodeUrl(String s) { return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }
  public static String decodeUrl(String s) { return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8); }

  private HttpUtil() {}

  /** The host of a Host header, without its port ("[::1]:80" gives "::1"). */
  public static String parseHost(String host)
  {
    String h = host.trim();
    if (h.startsWith("[")) return h.substring(1, Math.max(1, h.indexOf(']')));
    int colon = h.indexOf(':');
    return colon < 0 ? h : h.substring(0, colon);
  }
}
