/*
 * Supplies a ping monitor whose only pingable is the station's system database service, looked up
 * again on every getPingables call, so it pings nothing while that service is absent. It also adds
 * a startupAlarmDelay relative-time property, which this class only stores and exposes.
 */
package com.tridium.systemDb;

import java.util.Optional;

import javax.baja.driver.ping.BIPingable;
import javax.baja.driver.ping.BPingMonitor;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BIService;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperty(
  name = "startupAlarmDelay",
  type = "baja:RelTime",
  defaultValue = "BRelTime.DEFAULT"
)
public class BSystemDbPingMonitor
       extends BPingMonitor
{
public BRelTime getStartupAlarmDelay() { return (BRelTime)get(startupAlarmDelay); }
public void setStartupAlarmDelay(BRelTime v) { set(startupAlarmDelay, v, null); }

////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

public static final Property startupAlarmDelay = newProperty(0, BRelTime.DEFAULT, null);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BSystemDbPingMonitor.class);

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

public BIPingable[] getPingables()
  {
    // Looking the service up per call means a service added or removed after startup is picked up
    // on the next ping cycle.
    Optional<BIService> systemDbService = Sys.findService(BSystemDbService.TYPE);
    if (systemDbService.isPresent())
    {
      // The cast requires the found service to implement BIPingable.
      return new BIPingable[] { (BIPingable)systemDbService.get() };
    }

    return EMPTY;
  }

  /**
   * A shared zero-length array, returned whenever no service is found, so that case allocates
   * nothing.
   */
  private static final BIPingable[] EMPTY = new BIPingable[0];
}
