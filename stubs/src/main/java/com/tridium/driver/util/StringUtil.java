// Stand-in for the host framework: string helpers of the drivers.
package com.tridium.driver.util;

public final class StringUtil
{
  /** The parts of s between the delimiters, without empty ones. */
  public static String[] getStringArray(String s, String delimiter)
  {
    java.util.List<String> l = new java.util.ArrayList<>();
    for (java.util.StringTokenizer t = new java.util.StringTokenizer(s, delimiter); t.hasMoreTokens();) l.add(t.nextToken());
    return l.toArray(new String[0]);
  }

  private StringUtil() {}
}
