// Stand-in for the host framework: the "local:" ord scheme under its API name (the scheme is com.tridium.sys.schemes.BLocalScheme).
package javax.baja.naming;

public final class BLocalScheme
{
  public static final BOrdScheme INSTANCE = com.tridium.sys.schemes.BLocalScheme.INSTANCE;
  private BLocalScheme() {}
}
