// Stand-in for the host framework: the operating system part of a host; software cannot install it.
package com.tridium.install.part;

import com.tridium.install.BVersion;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BOsPart extends BPart
{
  public BOsPart() {}
  public BOsPart(String name, BVersion version) { super(name, version); }

  public boolean isInstallable() { return false; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOsPart.class);
}
