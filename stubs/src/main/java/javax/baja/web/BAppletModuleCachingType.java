// Stand-in for the host framework: where the desktop client caches the modules it downloads.
package javax.baja.web;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BAppletModuleCachingType extends BFrozenEnum
{
  public static final BAppletModuleCachingType host = new BAppletModuleCachingType(0);
  public static final BAppletModuleCachingType user = new BAppletModuleCachingType(1);

  private BAppletModuleCachingType(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAppletModuleCachingType.class);
}
