// Stand-in for the host framework: the daemon's authentication schemes ("digest/file", "basic/native").
package com.tridium.niagarad.util;

public final class DaemonAuthUtil
{
  private DaemonAuthUtil() {}

  public static boolean isFileScheme(String scheme) { return scheme != null && scheme.endsWith("/file"); }
  public static boolean isNativeScheme(String scheme) { return scheme != null && scheme.endsWith("/native"); }
}
