// Stand-in for the host framework: the character set a BACnet device uses for its strings.
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BCharacterSetEncoding extends BFrozenEnum
{
  public static final BCharacterSetEncoding utf8 = new BCharacterSetEncoding(0);
  public static final BCharacterSetEncoding unknown = new BCharacterSetEncoding(255);

  private BCharacterSetEncoding(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCharacterSetEncoding.class);
}
