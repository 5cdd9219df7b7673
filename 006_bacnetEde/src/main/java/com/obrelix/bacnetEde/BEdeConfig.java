package com.obrelix.bacnetEde;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Settings for one EDE import: the files to read and the cell separator. BEdeReader uses only the
 * first character of delimiter; an empty or null delimiter keeps the comma.
 */
@NiagaraType(
)
@NiagaraProperties(
   {
// The three BOrd properties carry a baja:IFile target type so editors offer files. BEdeReader
// casts each resolved ord to BIFile. The EDE and units paths are required there, and the state
// texts path is optional.
@NiagaraProperty(
   name = "configName",
   type = "String",
   defaultValue = ""
),
@NiagaraProperty(
   name = "stateTextsPath",
   type = "BOrd",
   defaultValue = "BOrd.NULL",
   facets = @Facet( "BFacets.make(BFacets.TARGET_TYPE, BString.make(\"baja:IFile\"))" )
),
@NiagaraProperty(
   name = "edePath",
   type = "BOrd",
   defaultValue = "BOrd.NULL",
   facets = @Facet( "BFacets.make(BFacets.TARGET_TYPE, BString.make(\"baja:IFile\"))" )
),
@NiagaraProperty(
   name = "unitsPath",
   type = "BOrd",
   defaultValue = "BOrd.NULL",
   facets = @Facet( "BFacets.make(BFacets.TARGET_TYPE, BString.make(\"baja:IFile\"))" )
),
@NiagaraProperty(
   name = "delimiter",
   type = "String",
   defaultValue = ","
),
@NiagaraProperty(
   name = "deviceObjInstance",
   type = "int",
   defaultValue = "-1",
   flags = Flags.HIDDEN
)
   }
)
public class BEdeConfig
  extends BStruct {
  /*-
  class BEdeConfig
    {
        properties
        {
            configName: String
                property
            stateTextsPath: BOrd
                -> default { BOrd.NULL }
            edePath: BOrd
                -> default { BOrd.NULL }
            unitsPath: BOrd
                -> default { BOrd.NULL }
            delimiter: String
                -> default { "," }
                property
            deviceObjInstance: int
                -> default { -1 }
                flags { hidden }
        }
    }
  
  
  !*/

//////////////////////////////////////////////////////////////////
// Property "configName"
//////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code configName} property.
   * @see #getConfigName
   * @see #setConfigName
   */
  public static final Property configName = newProperty(0, "", null);

  /**
   * Get the {@code configName} property.
   * @see #configName
   */
  public String getConfigName() { return getString(configName); }

  /**
   * Set the {@code configName} property.
   * @see #configName
   */
  public void setConfigName(String v) { setString(configName, v, null); }

//////////////////////////////////////////////////////////////////
// Property "stateTextsPath"
//////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code stateTextsPath} property.
   * @see #getStateTextsPath
   * @see #setStateTextsPath
   */
  public static final Property stateTextsPath = newProperty(0, BOrd.NULL, BFacets.make("targetType", BString.make("baja:IFile")));

  /**
   * Get the {@code stateTextsPath} property.
   * @see #stateTextsPath
   */
  public BOrd getStateTextsPath() { return (BOrd)get(stateTextsPath); }

  /**
   * Set the {@code stateTextsPath} property.
   * @see #stateTextsPath
   */
  public void setStateTextsPath(BOrd v) { set(stateTextsPath, v, null); }

//////////////////////////////////////////////////////////////////
// Property "edePath"
//////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code edePath} property.
   * @see #getEdePath
   * @see #setEdePath
   */
  public static final Property edePath = newProperty(0, BOrd.NULL, BFacets.make("targetType", BString.make("baja:IFile")));

  /**
   * Get the {@code edePath} property.
   * @see #edePath
   */
  public BOrd getEdePath() { return (BOrd)get(edePath); }

  /**
   * Set the {@code edePath} property.
   * @see #edePath
   */
  public void setEdePath(BOrd v) { set(edePath, v, null); }

//////////////////////////////////////////////////////////////////
// Property "unitsPath"
//////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code unitsPath} property.
   * @see #getUnitsPath
   * @see #setUnitsPath
   */
  public static final Property unitsPath = newProperty(0, BOrd.NULL, BFacets.make("targetType", BString.make("baja:IFile")));

  /**
   * Get the {@code unitsPath} property.
   * @see #unitsPath
   */
  public BOrd getUnitsPath() { return (BOrd)get(unitsPath); }

  /**
   * Set the {@code unitsPath} property.
   * @see #unitsPath
   */
  public void setUnitsPath(BOrd v) { set(unitsPath, v, null); }

//////////////////////////////////////////////////////////////////
// Property "delimiter"
//////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code delimiter} property.
   * @see #getDelimiter
   * @see #setDelimiter
   */
  public static final Property delimiter = newProperty(0, ",", null);

  /**
   * Get the {@code delimiter} property.
   * @see #delimiter
   */
  public String getDelimiter() { return getString(delimiter); }

  /**
   * Set the {@code delimiter} property.
   * @see #delimiter
   */
  public void setDelimiter(String v) { setString(delimiter, v, null); }

//////////////////////////////////////////////////////////////////
// Property "deviceObjInstance"
//////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code deviceObjInstance} property.
   * @see #getDeviceObjInstance
   * @see #setDeviceObjInstance
   */
  public static final Property deviceObjInstance = newProperty(Flags.HIDDEN, -1, null);

  /**
   * Get the {@code deviceObjInstance} property.
   * @see #deviceObjInstance
   */
  public int getDeviceObjInstance() { return getInt(deviceObjInstance); }

  /**
   * Set the {@code deviceObjInstance} property.
   * @see #deviceObjInstance
   */
  public void setDeviceObjInstance(int v) { setInt(deviceObjInstance, v, null); }

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  // Registers this class as a Niagara type; getType must return this same instance.
  public static final Type TYPE = Sys.loadType(BEdeConfig.class);

}
