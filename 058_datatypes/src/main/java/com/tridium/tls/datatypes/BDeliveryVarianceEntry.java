/*
 * Holds one delivery-variance record of a tank: store, tank, product and probe identify it,
 * deliveryTime places it, and three floats hold the ticket volume, the gauged volume and the
 * variance. Each value is read through a getter, with defaults of empty, 0, 0f or BAbsTime.NULL
 * until set.
 */
package com.tridium.tls.datatypes;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BDeliveryVarianceEntry is one delivery variance of a tank, a child of BDeliveryVarianceTable.
 */
public class BDeliveryVarianceEntry
  extends BComponent
{
  public static final Property store = newProperty(0, "", null);
  public String getStore() { return getString(store); }

  public static final Property tank = newProperty(0, 0, null);
  public int getTank() { return getInt(tank); }

  public static final Property product = newProperty(0, "", null);
  public String getProduct() { return getString(product); }

  public static final Property probe = newProperty(0, 0, null);
  public int getProbe() { return getInt(probe); }

  public static final Property deliveryTime = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getDeliveryTime() { return (BAbsTime)get(deliveryTime); }

  public static final Property ticketVolume = newProperty(0, 0f, null);
  public float getTicketVolume() { return getFloat(ticketVolume); }

  public static final Property guagedVolume = newProperty(0, 0f, null);
  public float getGuagedVolume() { return getFloat(guagedVolume); }

  /**
   * Stored as given; no code here computes it from ticketVolume and guagedVolume, so the three can
   * disagree.
   */
  public static final Property deliveryVariance = newProperty(0, 0f, null);
  public float getDeliveryVariance() { return getFloat(deliveryVariance); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeliveryVarianceEntry.class);
}
