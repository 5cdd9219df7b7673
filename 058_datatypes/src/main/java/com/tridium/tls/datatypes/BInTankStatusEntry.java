/*
 * Holds one in-tank status report of a tank: store, tank, read time and an alarm type held as
 * text. In TlsTablesTest, BInTankStatusTable.getSortedCopy orders entries by readTime.
 */
package com.tridium.tls.datatypes;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BInTankStatusEntry is one in-tank status report of a tank, a child of BInTankStatusTable.
 */
public class BInTankStatusEntry
  extends BComponent
{
  public static final Property store = newProperty(0, "", null);
  public String getStore() { return getString(store); }

  public static final Property tank = newProperty(0, 0, null);
  public int getTank() { return getInt(tank); }

  /**
   * BAbsTime.NULL until set; equal read times are kept, not merged, by the table's sorted copy.
   */
  public static final Property readTime = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getReadTime() { return (BAbsTime)get(readTime); }

  public static final Property inTankAlarmType = newProperty(0, "", null);
  public String getInTankAlarmType() { return getString(inTankAlarmType); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInTankStatusEntry.class);
}
