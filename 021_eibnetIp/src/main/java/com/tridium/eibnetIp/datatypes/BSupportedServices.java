package com.tridium.eibnetIp.datatypes;

import com.tridium.eibnetIp.EibnetConst;

import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSupportedServices describes a KNX Device support for each service familt
 * 
 *
 */
public class BSupportedServices extends BStruct implements EibnetConst
{
  /*-
  BSupportedServices.core
  property:BServiceFamily default:BServiceFamily {} facets:[fieldEditor=@eibnetIp:ServiceFamilyFE]
   */
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off
  /*@ The slot ordinal for the core property. */
  public static final Property core = newProperty(1, new BServiceFamily(),
      BFacets.make("fieldEditor", "eibnetIp:ServiceFamilyFE"));

  /**
   * Get the <code>core</code> property.
   * @see #core
   */
  public BServiceFamily getCore() { return (BServiceFamily)get(core); }

  /**
   * Set the <code>core</code> property.
   * @see #core
   */
  public void setCore(BServiceFamily v) { set(core, v, null); }
//@formatter:on
  /*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

  /*-
   BSupportedServices.deviceManagement
   property:BServiceFamily default:BServiceFamily {} facets:[fieldEditor=@eibnetIp:ServiceFamilyFE]
   */
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off
  /*@ The slot ordinal for the deviceManagement property. */
  public static final Property deviceManagement = newProperty(1, new BServiceFamily(),
      BFacets.make("fieldEditor", "eibnetIp:ServiceFamilyFE"));

  /**
   * Get the <code>deviceManagement</code> property.
   * @see #deviceManagement
   */
  public BServiceFamily getDeviceManagement() { return (BServiceFamily)get(deviceManagement); }

  /**
   * Set the <code>deviceManagement</code> property.
   * @see #deviceManagement
   */
  public void setDeviceManagement(BServiceFamily v) { set(deviceManagement, v, null); }
  //@formatter:on
  /*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BSupportedServices.tunneling
property:BServiceFamily default:BServiceFamily {} facets:[fieldEditor=@eibnetIp:ServiceFamilyFE]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the tunneling property. */
    public static final Property tunneling = newProperty(1, new BServiceFamily(),
        BFacets.make("fieldEditor", "eibnetIp:ServiceFamilyFE"));

    /**
     * Get the <code>tunneling</code> property.
     * @see #tunneling
     */
    public BServiceFamily getTunneling() { return (BServiceFamily)get(tunneling); }

    /**
     * Set the <code>tunneling</code> property.
     * @see #tunneling
     */
    public void setTunneling(BServiceFamily v) { set(tunneling, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BSupportedServices.routing
property:BServiceFamily default:BServiceFamily {} facets:[fieldEditor=@eibnetIp:ServiceFamilyFE]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the routing property. */
    public static final Property routing = newProperty(1, new BServiceFamily(),
        BFacets.make("fieldEditor", "eibnetIp:ServiceFamilyFE"));

    /**
     * Get the <code>routing</code> property.
     * @see #routing
     */
    public BServiceFamily getRouting() { return (BServiceFamily)get(routing); }

    /**
     * Set the <code>routing</code> property.
     * @see #routing
     */
    public void setRouting(BServiceFamily v) { set(routing, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BSupportedServices.remoteLogging
property:BServiceFamily default:BServiceFamily {} facets:[fieldEditor=@eibnetIp:ServiceFamilyFE]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the remoteLogging property. */
    public static final Property remoteLogging = newProperty(1, new BServiceFamily(),
        BFacets.make("fieldEditor", "eibnetIp:ServiceFamilyFE"));

    /**
     * Get the <code>remoteLogging</code> property.
     * @see #remoteLogging
     */
    public BServiceFamily getRemoteLogging() { return (BServiceFamily)get(remoteLogging); }

    /**
     * Set the <code>remoteLogging</code> property.
     * @see #remoteLogging
     */
    public void setRemoteLogging(BServiceFamily v) { set(remoteLogging, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BSupportedServices.remoteConfiguration
property:BServiceFamily default:BServiceFamily {} facets:[fieldEditor=@eibnetIp:ServiceFamilyFE]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the remoteConfiguration property. */
    public static final Property remoteConfiguration = newProperty(1, new BServiceFamily(),
        BFacets.make("fieldEditor", "eibnetIp:ServiceFamilyFE"));

    /**
     * Get the <code>remoteConfiguration</code> property.
     * @see #remoteConfiguration
     */
    public BServiceFamily getRemoteConfiguration() { return (BServiceFamily)get(remoteConfiguration); }

    /**
     * Set the <code>remoteConfiguration</code> property.
     * @see #remoteConfiguration
     */
    public void setRemoteConfiguration(BServiceFamily v) { set(remoteConfiguration, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BSupportedServices.objectServer
property:BServiceFamily default:BServiceFamily {} facets:[fieldEditor=@eibnetIp:ServiceFamilyFE]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the objectServer property. */
    public static final Property objectServer = newProperty(1, new BServiceFamily(),
        BFacets.make("fieldEditor", "eibnetIp:ServiceFamilyFE"));

    /**
     * Get the <code>objectServer</code> property.
     * @see #objectServer
     */
    public BServiceFamily getObjectServer() { return (BServiceFamily)get(objectServer); }

    /**
     * Set the <code>objectServer</code> property.
     * @see #objectServer
     */
    public void setObjectServer(BServiceFamily v) { set(objectServer, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
  public Type getType() { return TYPE; }
  /**
   * Each of the seven family slots (core, deviceManagement, tunneling, routing, remoteLogging,
   * remoteConfiguration, objectServer) gets its own BServiceFamily default instance. So every
   * family starts with support false and version 1 until it is set. The defaults are built before
   * this line runs, by textual initialization order.
   */
  public static final Type TYPE = Sys.loadType(BSupportedServices.class);
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

  
}
