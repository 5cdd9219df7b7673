// Stand-in for the host framework: the role of a station to another in the system definition.
package javax.baja.nd;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BStationRole extends BFrozenEnum
{
  public static final BStationRole peer = new BStationRole(0);
  public static final BStationRole subordinate = new BStationRole(1);
  public static final BStationRole supervisor = new BStationRole(2);
  public static final BStationRole DEFAULT = peer;

  private BStationRole(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStationRole.class);
}
