package com.tridium.eibnetIp.datatypes;

import com.tridium.eibnetIp.EibnetConst;
import com.tridium.eibnetIp.enums.BKnxMediumCodeEnum;

import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * BDeviceHardwareDib describes the Device Hardware DIB
 * received during discovery and stored in BKnxDiscoveryDevice
 *
 */
/*
 The common physical device information
 */
public class BDeviceHardwareDib
        extends BStruct
        implements EibnetConst
{
    /**
     * Declared before the properties on purpose. Java runs static initializers in textual order,
     * and the status facets below call lex.getText while the class loads. If lex were moved below
     * them, it would still be null at that point and class initialization would fail. The texts
     * are looked up once per class load: the true text labels programming mode and the false text
     * labels the ok state.
     */
    private static Lexicon lex = Lexicon.make("eibnetIp");

/*-
 BDeviceHardwareDib.knxMedium
property:BKnxMediumCodeEnum default{[unknown]} flags:[READONLY]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the knxMedium property. */
    public static final Property knxMedium = newProperty(1, BKnxMediumCodeEnum.unknown, null);
    
    /**
     * Get the <code>knxMedium</code> property.
     * @see #knxMedium
     */
    public BEnum getKnxMedium() { return (BEnum)get(knxMedium); }
    
    /**
     * Set the <code>knxMedium</code> property.
     * @see #knxMedium
     */
    public void setKnxMedium(BEnum v) { set(knxMedium, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BDeviceHardwareDib.status
property:boolean default:false flags:[READONLY] facets:[trueText=deviceInfoDib.status.programMode,falseText=deviceInfoDib.status.ok]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the status property. */
    public static final Property status = newProperty(1, false, BFacets.makeBoolean(
        lex.getText("deviceInfoDib.status.programMode"), 
        lex.getText("deviceInfoDib.status.ok")));
    
    /**
     * Get the <code>status</code> property.
     * @see #status
     */
    public boolean getStatus() { return getBoolean(status); }
    
    /**
     * Set the <code>status</code> property.
     * @see #status
     */
    public void setStatus(boolean v) { setBoolean(status, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BDeviceHardwareDib.individualAddress
property:BIndividualAddress default:BIndividualAddress {} flags:[READONLY] facets:[fieldEditor=@eibnetIp:IndividualAddressFE]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the individualAddress property. */
    public static final Property individualAddress = newProperty(1, new BIndividualAddress(),
        BFacets.make("fieldEditor", "eibnetIp:IndividualAddressFE"));
    
    /**
     * Get the <code>individualAddress</code> property.
     * @see #individualAddress
     */
    public BIndividualAddress getIndividualAddress() { return (BIndividualAddress)get(individualAddress); }
    
    /**
     * Set the <code>individualAddress</code> property.
     * @see #individualAddress
     */
    public void setIndividualAddress(BIndividualAddress v) { set(individualAddress, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BDeviceHardwareDib.projectNumber
property:int default:0 flags:[READONLY]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the projectNumber property. */
    public static final Property projectNumber = newProperty(1, 0, null);
    
    /**
     * Get the <code>projectNumber</code> property.
     * @see #projectNumber
     */
    public int getProjectNumber() { return getInt(projectNumber); }
    
    /**
     * Set the <code>projectNumber</code> property.
     * @see #projectNumber
     */
    public void setProjectNumber(int v) { setInt(projectNumber, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BDeviceHardwareDib.installationNumber
property:int default:0 flags:[READONLY]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the installationNumber property. */
    public static final Property installationNumber = newProperty(1, 0, null);
    
    /**
     * Get the <code>installationNumber</code> property.
     * @see #installationNumber
     */
    public int getInstallationNumber() { return getInt(installationNumber); }
    
    /**
     * Set the <code>installationNumber</code> property.
     * @see #installationNumber
     */
    public void setInstallationNumber(int v) { setInt(installationNumber, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BDeviceHardwareDib.serialNumber
property:string default:"" flags:[READONLY]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    /*@ The slot ordinal for the serialNumber property. */
    public static final Property serialNumber = newProperty(1, "", null);
    
    /**
     * Get the <code>serialNumber</code> property.
     * @see #serialNumber
     */
    public String getSerialNumber() { return getString(serialNumber); }
    
    /**
     * Set the <code>serialNumber</code> property.
     * @see #serialNumber
     */
    public void setSerialNumber(String v) { setString(serialNumber, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BDeviceHardwareDib.macAddress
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
 BDeviceHardwareDib.friendlyName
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

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  /**
   * Kept after every property field so that, in Java's textual initialization order, all Property
   * statics and their defaults already exist when the type is loaded. This includes the
   * BIndividualAddress default and the lexicon-based facets of status. Every property here is
   * created with the same flags value 1.
   */
  public static final Type TYPE = Sys.loadType(BDeviceHardwareDib.class);

   
}
