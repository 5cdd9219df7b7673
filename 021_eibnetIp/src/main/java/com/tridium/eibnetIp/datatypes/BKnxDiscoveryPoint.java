package com.tridium.eibnetIp.datatypes;

import com.tridium.eibnetIp.BGroupAddressFolder;
import com.tridium.eibnetIp.enums.BKnxDimensionEnum;
import com.tridium.eibnetIp.enums.BKnxPriorityEnum;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BKnxDiscoveryPoint describes a KNX point that was found during discovery.
 */
public class BKnxDiscoveryPoint extends BComponent
{

/*-
 BKnxDiscoveryPoint.depth
property:int default:2
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the depth property. */
    public static final Property depth = newProperty(0, 2, null);

    /**
     * Get the <code>depth</code> property.
     * @see #depth
     */
    public int getDepth() { return getInt(depth); }

    /**
     * Set the <code>depth</code> property.
     * @see #depth
     */
    public void setDepth(int v) { setInt(depth, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BKnxDiscoveryPoint.groupName
property:string default:""
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the groupName property. */
    public static final Property groupName = newProperty(0, "", null);

    /**
     * Get the <code>groupName</code> property.
     * @see #groupName
     */
    public String getGroupName() { return getString(groupName); }

    /**
     * Set the <code>groupName</code> property.
     * @see #groupName
     */
    public void setGroupName(String v) { setString(groupName, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BKnxDiscoveryPoint.mainGroup
property:string default:"main"
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the mainGroup property. */
    public static final Property mainGroup = newProperty(0, "main", null);

    /**
     * Get the <code>mainGroup</code> property.
     * @see #mainGroup
     */
    public String getMainGroup() { return getString(mainGroup); }

    /**
     * Set the <code>mainGroup</code> property.
     * @see #mainGroup
     */
    public void setMainGroup(String v) { setString(mainGroup, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BKnxDiscoveryPoint.middleGroup
property:string default:"middle"
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the middleGroup property. */
    public static final Property middleGroup = newProperty(0, "middle", null);

    /**
     * Get the <code>middleGroup</code> property.
     * @see #middleGroup
     */
    public String getMiddleGroup() { return getString(middleGroup); }

    /**
     * Set the <code>middleGroup</code> property.
     * @see #middleGroup
     */
    public void setMiddleGroup(String v) { setString(middleGroup, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BKnxDiscoveryPoint.groupAddresses
property:BGroupAddressFolder default:BGroupAddressFolder {} facets:[fieldEditor=@eibnetIp:GroupAddressFolderFE]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the groupAddresses property. */
    public static final Property groupAddresses = newProperty(0, new BGroupAddressFolder(),
        BFacets.make("fieldEditor", "eibnetIp:GroupAddressFolderFE"));

    /**
     * Get the <code>groupAddresses</code> property.
     * @see #groupAddresses
     */
    public BGroupAddressFolder getGroupAddresses() { return (BGroupAddressFolder)get(groupAddresses); }

    /**
     * Set the <code>groupAddresses</code> property.
     * @see #groupAddresses
     */
    public void setGroupAddresses(BGroupAddressFolder v) { set(groupAddresses, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BKnxDiscoveryPoint.dataType
property:BKnxDimensionEnum default:unknown_1bit
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the dataType property. */
    public static final Property dataType = newProperty(0, BKnxDimensionEnum.unknown_1bit, null);

    /**
     * Get the <code>dataType</code> property.
     * @see #dataType
     */
    public BKnxDimensionEnum getDataType() { return (BKnxDimensionEnum)get(dataType); }

    /**
     * Set the <code>dataType</code> property.
     * @see #dataType
     */
    public void setDataType(BKnxDimensionEnum v) { set(dataType, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BKnxDiscoveryPoint.priority
property:BKnxPriorityEnum default:low
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the priority property. */
    public static final Property priority = newProperty(0, BKnxPriorityEnum.low, null);

    /**
     * Get the <code>priority</code> property.
     * @see #priority
     */
    public BKnxPriorityEnum getPriority() { return (BKnxPriorityEnum)get(priority); }

    /**
     * Set the <code>priority</code> property.
     * @see #priority
     */
    public void setPriority(BKnxPriorityEnum v) { set(priority, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BKnxDiscoveryPoint.pollEnable
property:boolean default:false
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the pollEnable property. */
    public static final Property pollEnable = newProperty(0, false, null);

    /**
     * Get the <code>pollEnable</code> property.
     * @see #pollEnable
     */
    public boolean getPollEnable() { return getBoolean(pollEnable); }

    /**
     * Set the <code>pollEnable</code> property.
     * @see #pollEnable
     */
    public void setPollEnable(boolean v) { setBoolean(pollEnable, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BKnxDiscoveryPoint.pollAfterWrite
property:boolean default:false
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the pollAfterWrite property. */
    public static final Property pollAfterWrite = newProperty(0, false, null);

    /**
     * Get the <code>pollAfterWrite</code> property.
     * @see #pollAfterWrite
     */
    public boolean getPollAfterWrite() { return getBoolean(pollAfterWrite); }

    /**
     * Set the <code>pollAfterWrite</code> property.
     * @see #pollAfterWrite
     */
    public void setPollAfterWrite(boolean v) { setBoolean(pollAfterWrite, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

    /*-
     BKnxDiscoveryPoint.hideActions
     property:boolean default:true
     */
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
    //@formatter:off
    /*@ The slot ordinal for the hideActions property. */
    public static final Property hideActions = newProperty(0, true, null);
    
    /**
     * Get the <code>hideActions</code> property.
     * @see #hideActions
     */
    public boolean getHideActions() { return getBoolean(hideActions); }
    
    /**
     * Set the <code>hideActions</code> property.
     * @see #hideActions
     */
    public void setHideActions(boolean v) { setBoolean(hideActions, v, null); }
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
     * Kept after every property field so their defaults, including the BGroupAddressFolder default
     * of groupAddresses and the enum defaults for dataType and priority, exist before the type is
     * loaded. Unlike the discovery structs in this package, every property here is created with
     * flags 0, and the class extends BComponent rather than BStruct.
     */
    public static final Type TYPE = Sys.loadType(BKnxDiscoveryPoint.class);
  }
