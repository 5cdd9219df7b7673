/*
 * Builds a struct naming an operation ("insert", "update" or "delete"), a station and resolve
 * bits. Insert and delete always carry BResolveBits.ALL, while update takes the caller's bits, so
 * getBits on an update event tells which parts changed.
 */
package com.tridium.nd.sysdef;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A station inserted into, updated in or deleted from a system definition provider.
 */
public class BProviderEvent extends BStruct
{
  public static final Property id = newProperty(0, "", null);
  public static final Property stationName = newProperty(0, "", null);
  /**
   * NONE stays only on an event built without the factories, since make always sets bits.
   */
  public static final Property bits = newProperty(0, BResolveBits.NONE, null);

  public static BProviderEvent makeInsert(String station) { return make("insert", station, BResolveBits.ALL); }
  public static BProviderEvent makeUpdate(String station, BResolveBits updated) { return make("update", station, updated); }
  public static BProviderEvent makeDelete(String station) { return make("delete", station, BResolveBits.ALL); }

  private static BProviderEvent make(String op, String station, BResolveBits b)
  {
    BProviderEvent e = new BProviderEvent();
    // id holds the operation word, which getId returns unchanged.
    e.setString(id, op);
    e.setString(stationName, station);
    e.set(bits, b);
    return e;
  }

  public String getId() { return getString(id); }
  public String getStationName() { return getString(stationName); }
  public BResolveBits getBits() { return (BResolveBits)get(bits); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProviderEvent.class);
}
