/*
 * Holds one fuel-management report of a tank: store, tank, time and product code, days remaining,
 * present inventory and ullage, and a sales figure for each weekday. All values are read through
 * getters, with defaults of empty, 0, 0f or BAbsTime.NULL until set.
 */
package com.tridium.tls.datatypes;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BFuelManagementEntry is one fuel management report of a tank, a child of BFuelManagementTable.
 */
public class BFuelManagementEntry
  extends BComponent
{
  public static final Property store = newProperty(0, "", null);
  public String getStore() { return getString(store); }

  public static final Property tank = newProperty(0, 0, null);
  public int getTank() { return getInt(tank); }

  public static final Property currentDateTime = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getCurrentDateTime() { return (BAbsTime)get(currentDateTime); }

  public static final Property productCode = newProperty(0, "", null);
  public String getProductCode() { return getString(productCode); }

  /**
   * A stored figure; nothing in this class derives it from presentInventory or from the weekday
   * sales.
   */
  public static final Property daysRemaining = newProperty(0, 0f, null);
  public float getDaysRemaining() { return getFloat(daysRemaining); }

  /**
   * Inventory and ullage are separate slots, and no code here checks them against each other.
   */
  public static final Property presentInventory = newProperty(0, 0f, null);
  public float getPresentInventory() { return getFloat(presentInventory); }

  public static final Property presentUllage = newProperty(0, 0f, null);
  public float getPresentUllage() { return getFloat(presentUllage); }

  /**
   * Seven slots, Sunday through Saturday, one per weekday; no total is kept, so a weekly figure
   * must be summed by the reader.
   */
  public static final Property sundaySales = newProperty(0, 0f, null);
  public float getSundaySales() { return getFloat(sundaySales); }

  public static final Property mondaySales = newProperty(0, 0f, null);
  public float getMondaySales() { return getFloat(mondaySales); }

  public static final Property tuesdaySales = newProperty(0, 0f, null);
  public float getTuesdaySales() { return getFloat(tuesdaySales); }

  public static final Property wednesdaySales = newProperty(0, 0f, null);
  public float getWednesdaySales() { return getFloat(wednesdaySales); }

  public static final Property thursdaySales = newProperty(0, 0f, null);
  public float getThursdaySales() { return getFloat(thursdaySales); }

  public static final Property fridaySales = newProperty(0, 0f, null);
  public float getFridaySales() { return getFloat(fridaySales); }

  public static final Property saturdaySales = newProperty(0, 0f, null);
  public float getSaturdaySales() { return getFloat(saturdaySales); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFuelManagementEntry.class);
}
