/*
 * Holds one priority alarm history entry. Store, alarm and warning category, sensor category,
 * alarm type and alarm state are kept as text, tankSensorNumber as an int, and two times are held.
 * Every value has a getter and a default of empty, 0 or BAbsTime.NULL.
 */
package com.tridium.tls.datatypes;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BPriorityAlarmHistoryEntry is one priority alarm history entry, a child of BPriorityAlarmHistoryTable.
 */
public class BPriorityAlarmHistoryEntry
  extends BComponent
{
  public static final Property store = newProperty(0, "", null);
  public String getStore() { return getString(store); }

  /**
   * Two separate times: this one records when the entry was retrieved, and dateTimeOccurred,
   * further down, records when the alarm happened.
   */
  public static final Property dateTimeRetrieved = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getDateTimeRetrieved() { return (BAbsTime)get(dateTimeRetrieved); }

  public static final Property alarmWarningCategory = newProperty(0, "", null);
  public String getAlarmWarningCategory() { return getString(alarmWarningCategory); }

  public static final Property sensorCategory = newProperty(0, "", null);
  public String getSensorCategory() { return getString(sensorCategory); }

  public static final Property alarmType = newProperty(0, "", null);
  public String getAlarmType() { return getString(alarmType); }

  /**
   * One int slot for a tank or sensor number; which one it is depends on sensorCategory.
   */
  public static final Property tankSensorNumber = newProperty(0, 0, null);
  public int getTankSensorNumber() { return getInt(tankSensorNumber); }

  public static final Property alarmState = newProperty(0, "", null);
  public String getAlarmState() { return getString(alarmState); }

  public static final Property dateTimeOccurred = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getDateTimeOccurred() { return (BAbsTime)get(dateTimeOccurred); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPriorityAlarmHistoryEntry.class);
}
