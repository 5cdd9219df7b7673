/*
 * An application surrogate typed as a station, with the same name, status and session handling as
 * BAppSurrogate.
 */
package com.tridium.platform.daemon;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BStationSurrogate is a station application of a daemon's host.
 */
public class BStationSurrogate
  extends BAppSurrogate
{
  /**
   * Leaves session and name null and status idle.
   */
  public BStationSurrogate() {}
  public BStationSurrogate(BDaemonSession session, String name, javax.baja.platform.BStationStatus status) { super(session, name, status); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStationSurrogate.class);
}
