package com.tridium.nd.sysdef;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Which parts of a provider station are resolved: its host (1), its services (2) and its
 * roles (4), which together are the STATION; NETWORK (8) is the rest of the network's view.
 */
public final class BResolveBits extends BSimple
{
  public static final int HOST = 1;
  public static final int SERVICES = 2;
  public static final int ROLES = 4;

  public static final BResolveBits NONE = new BResolveBits(0);
  public static final BResolveBits STATION = new BResolveBits(HOST | SERVICES | ROLES);
  public static final BResolveBits NETWORK = new BResolveBits(8);
  public static final BResolveBits ALL = new BResolveBits(STATION.bits | NETWORK.bits);
  public static final BResolveBits DEFAULT = NONE;

  public static BResolveBits make(int bits) { return bits == 0 ? NONE : bits == ALL.bits ? ALL : new BResolveBits(bits); }

  public int getBits() { return bits; }
  /** Any of the bits of the mask is set. */
  public boolean getBit(int mask) { return (bits & mask) != 0; }
  /** All of the bits of the mask are set. */
  public boolean isBits(int mask) { return (bits & mask) == mask; }
  public boolean isBits(BResolveBits b) { return isBits(b.bits); }

  @Override
  public boolean equals(Object o) { return o instanceof BResolveBits && ((BResolveBits)o).bits == bits; }
  @Override
  public int hashCode() { return bits; }
  @Override
  public String encodeToString() { return String.valueOf(bits); }
  @Override
  public BObject decodeFromString(String s) { return make(Integer.parseInt(s.trim())); }
  @Override
  public String toString() { return encodeToString(); }

  private BResolveBits(int bits) { this.bits = bits; }
  private final int bits;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BResolveBits.class);
}
