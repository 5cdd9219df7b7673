/*
 * Holds one adjusted-delivery record of a tank as component properties. Store and tank identify
 * it, two times bound it, and float slots carry the start and end volumes, the adjusted volumes,
 * the fuel heights, six temperature readings at each end, their averages and the total dispensed.
 * Each property is declared with flags 0, a default and no facets, and is read through a typed
 * getter. No setters are declared, so values are written through the inherited slot API.
 */
package com.tridium.tls.datatypes;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BBirAdjustedDeliveryEntry is one BIR adjusted delivery of a tank, a child of BBirAdjustedDeliveryTable.
 */
public class BBirAdjustedDeliveryEntry
  extends BComponent
{
  public static final Property store = newProperty(0, "", null);
  public String getStore() { return getString(store); }

  public static final Property tank = newProperty(0, 0, null);
  public int getTank() { return getInt(tank); }

  /**
   * BAbsTime.NULL until set; check isNull on both this and endDateTime before doing any time
   * arithmetic between them.
   */
  public static final Property startDateTime = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getStartDateTime() { return (BAbsTime)get(startDateTime); }

  public static final Property endDateTime = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getEndDateTime() { return (BAbsTime)get(endDateTime); }

  /**
   * Start and end volumes are stored side by side. Nothing in this class computes
   * adjustedDelVolume or adjustedTcDelVolume from them, so changing a volume leaves the adjusted
   * figures as they were.
   */
  public static final Property startVolume = newProperty(0, 0f, null);
  public float getStartVolume() { return getFloat(startVolume); }

  public static final Property endVolume = newProperty(0, 0f, null);
  public float getEndVolume() { return getFloat(endVolume); }

  public static final Property adjustedDelVolume = newProperty(0, 0f, null);
  public float getAdjustedDelVolume() { return getFloat(adjustedDelVolume); }

  public static final Property adjustedTcDelVolume = newProperty(0, 0f, null);
  public float getAdjustedTcDelVolume() { return getFloat(adjustedTcDelVolume); }

  /**
   * Start height and the six numbered start temperatures mirror the end slots further down, with
   * one slot per reading rather than an array.
   */
  public static final Property startFuelHeight = newProperty(0, 0f, null);
  public float getStartFuelHeight() { return getFloat(startFuelHeight); }

  public static final Property startFuelTemp1 = newProperty(0, 0f, null);
  public float getStartFuelTemp1() { return getFloat(startFuelTemp1); }

  public static final Property startFuelTemp2 = newProperty(0, 0f, null);
  public float getStartFuelTemp2() { return getFloat(startFuelTemp2); }

  public static final Property startFuelTemp3 = newProperty(0, 0f, null);
  public float getStartFuelTemp3() { return getFloat(startFuelTemp3); }

  public static final Property startFuelTemp4 = newProperty(0, 0f, null);
  public float getStartFuelTemp4() { return getFloat(startFuelTemp4); }

  public static final Property startFuelTemp5 = newProperty(0, 0f, null);
  public float getStartFuelTemp5() { return getFloat(startFuelTemp5); }

  public static final Property startFuelTemp6 = newProperty(0, 0f, null);
  public float getStartFuelTemp6() { return getFloat(startFuelTemp6); }

  public static final Property endFuelHeight = newProperty(0, 0f, null);
  public float getEndFuelHeight() { return getFloat(endFuelHeight); }

  public static final Property endFuelTemp1 = newProperty(0, 0f, null);
  public float getEndFuelTemp1() { return getFloat(endFuelTemp1); }

  public static final Property endFuelTemp2 = newProperty(0, 0f, null);
  public float getEndFuelTemp2() { return getFloat(endFuelTemp2); }

  public static final Property endFuelTemp3 = newProperty(0, 0f, null);
  public float getEndFuelTemp3() { return getFloat(endFuelTemp3); }

  public static final Property endFuelTemp4 = newProperty(0, 0f, null);
  public float getEndFuelTemp4() { return getFloat(endFuelTemp4); }

  public static final Property endFuelTemp5 = newProperty(0, 0f, null);
  public float getEndFuelTemp5() { return getFloat(endFuelTemp5); }

  public static final Property endFuelTemp6 = newProperty(0, 0f, null);
  public float getEndFuelTemp6() { return getFloat(endFuelTemp6); }

  /**
   * Stored as given, like every float here, with a default of 0f until set.
   */
  public static final Property totDispensedDurDel = newProperty(0, 0f, null);
  public float getTotDispensedDurDel() { return getFloat(totDispensedDurDel); }

  /**
   * Stored, not derived: setting startFuelTemp1 through 6 does not update this average, and an
   * unset average stays 0 even when the readings are set; endFuelTempAvg behaves the same way.
   */
  public static final Property startFuelTempAvg = newProperty(0, 0f, null);
  public float getStartFuelTempAvg() { return getFloat(startFuelTempAvg); }

  public static final Property endFuelTempAvg = newProperty(0, 0f, null);
  public float getEndFuelTempAvg() { return getFloat(endFuelTempAvg); }

  public Type getType() { return TYPE; }
  /**
   * Sys.loadType binds the class to its type once, when the class loads; getType returns this one
   * constant for every instance.
   */
  public static final Type TYPE = Sys.loadType(BBirAdjustedDeliveryEntry.class);
}
