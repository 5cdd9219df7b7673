/*
 * A service that records, on each ping, whether it is running and enabled. doPing sets status to
 * ok or down, sets a fault cause when down, and stamps lastPing with the current time.
 */
package com.tridium.systemDb;

import javax.baja.driver.ping.BIPingable;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The station's system db service; its ping monitor pings it.
 */
@NiagaraType
public class BSystemDbService
  extends BAbstractService
  implements BIPingable
{
  /**
   * Read-only and transient, so it holds the null time until the first ping after a start.
   */
  public static final Property lastPing = newProperty(Flags.READONLY | Flags.TRANSIENT, BAbsTime.NULL, null);

  public BAbsTime getLastPing() { return (BAbsTime)get(lastPing); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSystemDbService.class);

  /**
   * The service is healthy while it is running and enabled.
   */
  public void doPing()
  {
    // Both conditions must hold, so a running but disabled service reports down.
    boolean ok = isRunning() && getEnabled();
    setString(status, ok ? "ok" : "down");
    setString(faultCause, ok ? "" : "service not running");
    set(lastPing, BAbsTime.now());
    BSystemDb.LOGGER.fine("ping " + getString(status));
  }
}
