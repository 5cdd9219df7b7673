/*
 * Holds one station record for system-definition work as component properties: its name, host, fox
 * and foxs ports, service type names, supervisor and subordinate name lists, and the resolve bits
 * saying which parts are known so far. Getters read the properties and setters write them, so each
 * change goes through the component's own property handling. The name constructor is how session
 * code builds a station record.
 */
package com.tridium.nd.sysdef;

import javax.baja.naming.BHost;
import javax.baja.nd.BINiagaraStation;
import javax.baja.nre.util.Array;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNameList;

/**
 * A station as a system definition provider knows it: its host and ports, services, and
 * the stations it supervises or is subordinate to, with the parts resolved so far.
 */
public class BProviderStation extends BComponent implements BINiagaraStation
{
  public static final Property stationName = newProperty(0, "", null);
  public static final Property host = newProperty(0, "", null);
  /**
   * Defaults to 1911; foxsPort defaults to 0.
   */
  public static final Property foxPort = newProperty(0, 1911, null);
  public static final Property foxsPort = newProperty(0, 0, null);
  public static final Property serviceTypes = newProperty(0, BNameList.NULL, null);
  public static final Property subordinates = newProperty(0, BNameList.NULL, null);
  public static final Property supervisors = newProperty(0, BNameList.NULL, null);
  /**
   * Starts as NONE, so a new record counts nothing as resolved until a caller sets the bits.
   */
  public static final Property resolved = newProperty(0, BResolveBits.NONE, null);

  public BProviderStation() {}
  public BProviderStation(String name) { setString(stationName, name); }

  @Override
  public String getStationName() { return getString(stationName); }
  /**
   * Makes a new BHost from the host string on each call, so nothing is cached.
   */
  public BHost getIpHost() { return new BHost(getString(host)); }
  public int getFoxPort() { return getInt(foxPort); }
  public int getFoxsPort() { return getInt(foxsPort); }
  public BResolveBits getResolved() { return (BResolveBits)get(resolved); }
  public void setResolved(BResolveBits v) { set(resolved, v); }
  public BNameList getServiceTypes() { return (BNameList)get(serviceTypes); }
  public void setServiceTypes(Array types)
  {
    // An empty Array gives an empty name list; each element becomes its String.valueOf text, so a
    // null element is stored as "null".
    String[] names = new String[types.size()];
    for (int i = 0; i < names.length; ++i) names[i] = String.valueOf(types.get(i));
    set(serviceTypes, BNameList.make(names));
  }
  public BNameList getSubordinates() { return (BNameList)get(subordinates); }
  public void setSubordinates(BNameList v) { set(subordinates, v); }
  public BNameList getSupervisors() { return (BNameList)get(supervisors); }
  public void setSupervisors(BNameList v) { set(supervisors, v); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProviderStation.class);
}
