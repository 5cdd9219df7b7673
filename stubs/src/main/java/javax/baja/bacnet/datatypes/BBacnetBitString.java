// Stand-in for the host framework: a BACnet bit string, encoded as its bits ("0"/"1").
package javax.baja.bacnet.datatypes;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetBitString extends BSimple
{
  public static final BBacnetBitString DEFAULT = new BBacnetBitString("");

  /** A bit string of the given length with no bit set. */
  public static BBacnetBitString emptyBitString(int length) { return new BBacnetBitString("0".repeat(length)); }

  public String encodeToString() { return bits; }
  public BBacnetBitString decodeFromString(String s) { return new BBacnetBitString(s); }
  public boolean equals(Object o) { return o instanceof BBacnetBitString && ((BBacnetBitString)o).bits.equals(bits); }
  public int hashCode() { return bits.hashCode(); }

  private BBacnetBitString(String bits) { this.bits = bits; }
  private final String bits;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetBitString.class);
}
