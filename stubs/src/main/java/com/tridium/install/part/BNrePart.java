// Stand-in for the host framework: the runtime environment part of a host.
package com.tridium.install.part;

import com.tridium.install.BVersion;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNrePart extends BPart
{
  public BNrePart() {}
  public BNrePart(String name, BVersion version) { super(name, version); }

  /** A host that reports no runtime version has a null runtime part. */
  public boolean isNull() { return getVersion().getVendorVersionString().isEmpty(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNrePart.class);
}
