// Stand-in for the host framework: comparisons that take the same time whatever the texts hold.
package javax.baja.nre.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class SecurityUtil
{
  private SecurityUtil() {}

  public static boolean equals(String a, String b)
  {
    if (a == null || b == null) return a == b;
    return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
  }
}
