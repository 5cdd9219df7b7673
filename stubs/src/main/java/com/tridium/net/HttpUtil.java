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
}
