/*
 * Holds one in-tank inventory reading of a tank. Store, tank, read time and product code identify
 * it, three booleans flag a delivery in progress, a leak test in progress and an invalid fuel
 * height alarm, and floats give the volumes, ullage, levels and temperature. All slots default to
 * empty, 0, false, 0f or BAbsTime.NULL until set.
 */
package com.tridium.tls.datatypes;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BInTankInventoryEntry is one in-tank inventory reading of a tank, a child of BInTankInventoryTable.
 */
public class BInTankInventoryEntry
  extends BComponent
{
  public static final Property store = newProperty(0, "", null);
  public String getStore() { return getString(store); }

  public static final Property tank = newProperty(0, 0, null);
  public int getTank() { return getInt(tank); }

  public static final Property readTime = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getReadTime() { return (BAbsTime)get(readTime); }

  public static final Property productCode = newProperty(0, "", null);
  public String getProductCode() { return getString(productCode); }

  /**
   * The three flags default to false, so an entry whose flags were never set reads as having none
   * raised.
   */
  public static final Property delInProgress = newProperty(0, false, null);
  public boolean getDelInProgress() { return getBoolean(delInProgress); }

  public static final Property leakTestInProg = newProperty(0, false, null);
  public boolean getLeakTestInProg() { return getBoolean(leakTestInProg); }

  public static final Property invlFuelHgtAlm = newProperty(0, false, null);
  public boolean getInvlFuelHgtAlm() { return getBoolean(invlFuelHgtAlm); }

  /**
   * volume and tcVolume are separate stored values; neither is computed from the other or from
   * temperature.
   */
  public static final Property volume = newProperty(0, 0f, null);
  public float getVolume() { return getFloat(volume); }

  public static final Property tcVolume = newProperty(0, 0f, null);
  public float getTcVolume() { return getFloat(tcVolume); }

  public static final Property ullage = newProperty(0, 0f, null);
  public float getUllage() { return getFloat(ullage); }

  public static final Property fuelLevel = newProperty(0, 0f, null);
  public float getFuelLevel() { return getFloat(fuelLevel); }

  /**
   * waterLevel and waterVolume are stored apart, so either can be set without the other.
   */
  public static final Property waterLevel = newProperty(0, 0f, null);
  public float getWaterLevel() { return getFloat(waterLevel); }

  public static final Property temperature = newProperty(0, 0f, null);
  public float getTemperature() { return getFloat(temperature); }

  public static final Property waterVolume = newProperty(0, 0f, null);
  public float getWaterVolume() { return getFloat(waterVolume); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInTankInventoryEntry.class);
}
