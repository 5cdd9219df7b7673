// Stand-in for the host framework: a universally unique id.
package javax.baja.util;

import java.util.UUID;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BUuid extends BSimple
{
  public static final BUuid DEFAULT = new BUuid(new UUID(0, 0));
  public static BUuid make() { return new BUuid(UUID.randomUUID()); }
  public static BUuid make(String s) { return new BUuid(UUID.fromString(s)); }

  public String encodeToString() { return uuid.toString(); }
  public BObject decodeFromString(String s) { return make(s); }
  public String toString() { return uuid.toString(); }

  private BUuid(UUID uuid) { this.uuid = uuid; }
  private final UUID uuid;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUuid.class);
}
