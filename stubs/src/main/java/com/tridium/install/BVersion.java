// Stand-in for the host framework: the version of a part or installable: its vendor and dotted vendor version ("Tridium 4.10.1").
package com.tridium.install;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Version;

/**
 * The last space splits vendor from version, so make("Tridium 4.10") gives vendor Tridium and
 * version 4.10; an empty version compares as Version.ZERO.
 */
public final class BVersion extends BSimple
{
  /** "4.10" or "vendor 4.10". */
  public static BVersion make(String s)
  {
    int sp = s.lastIndexOf(' ');
    return sp < 0 ? new BVersion("", s) : new BVersion(s.substring(0, sp), s.substring(sp + 1));
  }
  public static BVersion make(String vendor, String vendorVersion) { return new BVersion(vendor == null ? "" : vendor, vendorVersion == null ? "" : vendorVersion); }
  private BVersion(String vendor, String s) { this.vendor = vendor; this.s = s; }

  public String getVendor() { return vendor; }
  public Version getVendorVersion() { return s.isEmpty() ? Version.ZERO : new Version(s); }
  public String getVendorVersionString() { return s; }

  /** "name (vendor version)" of a part. */
  public static String formatNameVersion(com.tridium.install.part.BPart part, Context cx)
  {
    return part.getPartName() + " (" + part.getVersion() + ")";
  }

  public String encodeToString() { return vendor.isEmpty() ? s : vendor + " " + s; }
  public BObject decodeFromString(String s) { return make(s); }
  public String toString() { return encodeToString(); }

  private final String vendor;
  private final String s;
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVersion.class);
}
