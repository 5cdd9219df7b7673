package com.tridium.eibnetIp.datatypes;

import com.tridium.eibnetIp.EibnetConst;

import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BKnxDiscoveryDevice describes a KNX Device that was found during discovery.
 */
public class BKnxDiscoveryDevice extends BStruct implements EibnetConst
{

  /*-
   BKnxDiscoveryDevice.ipAddress
   property:string default:"" flags:[READONLY]
   */
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off
  /*@ The slot ordinal for the ipAddress property. */
  public static final Property ipAddress = newProperty(1, "", null);

  /**
   * Get the <code>ipAddress</code> property.
   * @see #ipAddress
   */
  public String getIpAddress() { return getString(ipAddress); }

  /**
   * Set the <code>ipAddress</code> property.
   * @see #ipAddress
   */
  public void setIpAddress(String v) { setString(ipAddress, v, null); }
//@formatter:on
  /*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

  /*-
   BKnxDiscoveryDevice.macAddress
   property:string default:"" flags:[READONLY]
   */
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off
  /*@ The slot ordinal for the macAddress property. */
  public static final Property macAddress = newProperty(1, "", null);

  /**
   * Get the <code>macAddress</code> property.
   * @see #macAddress
   */
  public String getMacAddress() { return getString(macAddress); }

  /**
   * Set the <code>macAddress</code> property.
   * @see #macAddress
   */
  public void setMacAddress(String v) { setString(macAddress, v, null); }
//@formatter:on
  /*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

  /*-
   BKnxDiscoveryDevice.friendlyName
   property:string default:"" flags:[READONLY]
   */
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off
  /*@ The slot ordinal for the friendlyName property. */
  public static final Property friendlyName = newProperty(1, "", null);

  /**
   * Get the <code>friendlyName</code> property.
   * @see #friendlyName
   */
  public String getFriendlyName() { return getString(friendlyName); }

  /**
   * Set the <code>friendlyName</code> property.
   * @see #friendlyName
   */
  public void setFriendlyName(String v) { setString(friendlyName, v, null); }
//@formatter:on
  /*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

  /*-
   BKnxDiscoveryDevice.controlEndpoint
   property:BEibnetIpHpai default:BEibnetIpHpai flags:[READONLY]
   */
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off
  /*@ The slot ordinal for the controlEndpoint property. */
  public static final Property controlEndpoint = newProperty(1, new BEibnetIpHpai(), null);

  /**
   * Get the <code>controlEndpoint</code> property.
   * @see #controlEndpoint
   */
  public BEibnetIpHpai getControlEndpoint() { return (BEibnetIpHpai)get(controlEndpoint); }

  /**
   * Set the <code>controlEndpoint</code> property.
   * @see #controlEndpoint
   */
  public void setControlEndpoint(BEibnetIpHpai v) { set(controlEndpoint, v, null); }
//@formatter:on
  /*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/ 

  /*-
   BKnxDiscoveryDevice.deviceHardware
   property:BDeviceHardwareDib default:BDeviceHardwareDib {} flags:[READONLY]
   */
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off
  /*@ The slot ordinal for the deviceHardware property. */
  public static final Property deviceHardware = newProperty(1, new BDeviceHardwareDib(), null);

  /**
   * Get the <code>deviceHardware</code> property.
   * @see #deviceHardware
   */
  public BDeviceHardwareDib getDeviceHardware() { return (BDeviceHardwareDib)get(deviceHardware); }

  /**
   * Set the <code>deviceHardware</code> property.
   * @see #deviceHardware
   */
  public void setDeviceHardware(BDeviceHardwareDib v) { set(deviceHardware, v, null); }
//@formatter:on
  /*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

  /*-
   BKnxDiscoveryDevice.supportedServices
   property:BSupportedServices default:BSupportedServices {} flags:[READONLY] facets:[fieldEditor=@eibnetIp:SupportedServicesFE]
   */
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off
  /*@ The slot ordinal for the supportedServices property. */
  public static final Property supportedServices = newProperty(1, new BSupportedServices(),
      BFacets.make("fieldEditor", "eibnetIp:SupportedServicesFE"));

  /**
   * Get the <code>supportedServices</code> property.
   * @see #supportedServices
   */
  public BSupportedServices getSupportedServices() { return (BSupportedServices)get(supportedServices); }

  /**
   * Set the <code>supportedServices</code> property.
   * @see #supportedServices
   */
  public void setSupportedServices(BSupportedServices v) { set(supportedServices, v, null); }
//@formatter:on
  /*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

  /////////////////////////////////////////////////////////////////
  // Type
  /////////////////////////////////////////////////////////////////
  public Type getType()
  {
    return TYPE;
  }

  /**
   * Kept after every property field so the nested BEibnetIpHpai, BDeviceHardwareDib and
   * BSupportedServices defaults are already constructed when the type is loaded. Each default is
   * one instance, made once at class load and held by its Property. All six properties use the
   * same flags value 1, as in BDeviceHardwareDib.
   */
  public static final Type TYPE = Sys.loadType(BKnxDiscoveryDevice.class);

}
