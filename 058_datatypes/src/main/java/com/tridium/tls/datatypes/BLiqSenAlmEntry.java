/*
 * Holds one liquid sensor alarm: store, sensor number, the alarm time and an alarm type held as
 * text. Each value has a getter and a default of empty, 0 or BAbsTime.NULL.
 */
package com.tridium.tls.datatypes;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BLiqSenAlmEntry is one liquid sensor alarm, a child of BLiqSenAlmTable.
 */
public class BLiqSenAlmEntry
  extends BComponent
{
  public static final Property store = newProperty(0, "", null);
  public String getStore() { return getString(store); }

  /**
   * A sensor number rather than a tank number, unlike the tank-based entries beside it.
   */
  public static final Property sensor = newProperty(0, 0, null);
  public int getSensor() { return getInt(sensor); }

  public static final Property alarmDateTime = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getAlarmDateTime() { return (BAbsTime)get(alarmDateTime); }

  public static final Property liqSenAlmType = newProperty(0, "", null);
  public String getLiqSenAlmType() { return getString(liqSenAlmType); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLiqSenAlmEntry.class);
}
