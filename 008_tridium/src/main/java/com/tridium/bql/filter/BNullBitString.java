package com.tridium.bql.filter;

import javax.baja.sys.BBitString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNullBitString is a bit string that names no bits: the default of a bit-string
 * filter before it is given the bit string it filters.
 */
public final class BNullBitString
  extends BBitString
{
  public static final BNullBitString DEFAULT = new BNullBitString();

  private BNullBitString() { super(0); }

  public int[] getOrdinals() { return new int[0]; }
  public String getTag(int ordinal) { return String.valueOf(ordinal); }
  public BBitString getInstance(int[] ordinals) { return DEFAULT; }
  public String getEmptyTag() { return "null"; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNullBitString.class);
}
