// Stand-in for the host framework: a dotted version number, compared part by part.
package javax.baja.util;

public final class Version implements Comparable<Version>
{
  public Version(String s)
  {
    String[] p = s.trim().split("\\.");
    parts = new int[p.length];
    for (int i = 0; i < p.length; ++i) parts[i] = Integer.parseInt(p[i]);
  }

  public int compareTo(Version o)
  {
    for (int i = 0; i < Math.max(parts.length, o.parts.length); ++i)
    {
      int a = i < parts.length ? parts[i] : 0, b = i < o.parts.length ? o.parts[i] : 0;
      if (a != b) return Integer.compare(a, b);
    }
    return 0;
  }

  public boolean equals(Object o) { return o instanceof Version && compareTo((Version)o) == 0; }
  public int hashCode() { return java.util.Arrays.hashCode(parts); }

  /** The first n parts. */
  public String toString(int n)
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < Math.min(n, parts.length); ++i) s.append(i > 0 ? "." : "").append(parts[i]);
    return s.toString();
  }

  public String toString() { return toString(parts.length); }

  private final int[] parts;

  public int major() { return parts.length == 0 ? 0 : parts[0]; }

  private Version(int[] parts) { this.parts = parts; }
  public static final Version NULL = new Version(new int[0]);
  public static final Version ZERO = new Version(new int[] { 0 });
  public int minor() { return parts.length < 2 ? 0 : parts[1]; }
}
