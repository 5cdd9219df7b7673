// Stand-in for the host framework: a dotted module version ("4.10.1").
package com.tridium.install;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BVersion extends BSimple
{
  public static BVersion make(String s) { return new BVersion(s); }
  private BVersion(String s) { this.s = s; }

  public String encodeToString() { return s; }
  public BObject decodeFromString(String s) { return make(s); }
  public String toString() { return s; }

  private final String s;
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVersion.class);
}
