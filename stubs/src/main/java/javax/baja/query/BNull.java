// Stand-in for the host framework: the null value of query results.
package javax.baja.query;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BNull extends BSimple
{
  public static final BNull NULL = new BNull();
  public static final BNull DEFAULT = NULL;

  private BNull() {}

  public boolean isNull() { return true; }
  public String encodeToString() { return "null"; }
  public BObject decodeFromString(String s) { return NULL; }
}
