// Stand-in for the host framework: the file space of a platform daemon.
package com.tridium.platform.daemon.file;

import javax.baja.file.BIFileSpace;
import javax.baja.sys.BObject;

public abstract class BDaemonFileSpace extends BObject implements BIFileSpace
{
  /** True for the file space of a daemon of the older layout. */
  public boolean isAx() { return false; }

  public static boolean isAxDaemonFileSpace(BIFileSpace space) { return space instanceof BDaemonFileSpace && ((BDaemonFileSpace)space).isAx(); }
}
