package com.obrelix.bacnetEde;

import javax.baja.bacnet.enums.BBacnetObjectType;
import javax.baja.collection.AbstractRow;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.Row;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One row of an EDE file. EdeCursor fills it by column position, not by the order of the property
 * declarations here. Reordering these properties changes only the table columns that
 * TypeColumnList derives from this type.
 */
@NiagaraType(
)
@NiagaraProperties(
   {
// Defaults are what EdeCursor writes for an empty optional cell. The doubles then read NaN, the
// strings "", and the flags false. keyName, deviceObjInstant, objectName, objectType and
// objInstance are required cells, so a parsed row never keeps their defaults.
@NiagaraProperty(
   name = "keyName",
   type = "String",
   defaultValue = ""
),
@NiagaraProperty(
   name = "objectName",
   type = "String",
   defaultValue = ""
),
@NiagaraProperty(
   name = "deviceObjInstant",
   type = "int",
   defaultValue = "-1"
),
@NiagaraProperty(
   name = "objInstance",
   type = "int",
   defaultValue = "-1"
),
@NiagaraProperty(
   name = "objectType",
   type = "BBacnetObjectType",
   defaultValue = "BBacnetObjectType.DEFAULT"
),
@NiagaraProperty(
   name = "description",
   type = "String",
   defaultValue = ""
),
@NiagaraProperty(
   name = "presentValueDefault",
   type = "String",
   defaultValue = ""
),
@NiagaraProperty(
   name = "minPresentValue",
   type = "double",
   defaultValue = "Double.NaN"
),
@NiagaraProperty(
   name = "maxPresentValue",
   type = "double",
   defaultValue = "Double.NaN"
),
@NiagaraProperty(
   name = "settable",
   type = "boolean",
   defaultValue = "false"
),
@NiagaraProperty(
   name = "cov",
   type = "boolean",
   defaultValue = "false"
),
@NiagaraProperty(
   name = "lowLimit",
   type = "double",
   defaultValue = "Double.NaN"
),
@NiagaraProperty(
   name = "hiLimit",
   type = "double",
   defaultValue = "Double.NaN"
),
@NiagaraProperty(
   name = "stateTextRange",
   type = "BEnumRange",
   defaultValue = "BEnumRange.DEFAULT"
),
@NiagaraProperty(
   name = "units",
   type = "BFacets",
   defaultValue = "BFacets.DEFAULT"
),
@NiagaraProperty(
   name = "vendorSpecificAddress",
   type = "String",
   defaultValue = ""
)
   }
)
public class BEdeRecord
   extends BStruct {
  /*-
  class BEdeRecord
    {
        properties
        {
            keyName: String
                property
            objectName: String
                property
            deviceObjInstant: int
                -> default { -1 }
                property
            objInstance: int
                -> default { -1 }
                property
            objectType: BBacnetObjectType
                -> default { BBacnetObjectType.DEFAULT }
                property
            description: String
                property
            presentValueDefault: String
                property
            minPresentValue: double
                property
            maxPresentValue: double
                property
            settable: boolean
                property
            cov: boolean
                property
            lowLimit: double
                property
            hiLimit: double
                property
            stateTextRange: BEnumRange
                property
            units: BFacets
                property
            vendorSpecificAddress: String
                property
    
        }
    }
  !*/

  //////////////////////////////////////////////////////////////////
  // Property "keyName"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code keyName} property.
   *
   * @see #getKeyName
   * @see #setKeyName
   */
  public static final Property keyName = newProperty(0, "", null);

  /**
   * Get the {@code keyName} property.
   *
   * @see #keyName
   */
  public String getKeyName() {
    // keyName is the first cell of an EDE row.
    return getString(keyName);
  }

  /**
   * Set the {@code keyName} property.
   *
   * @see #keyName
   */
  public void setKeyName(String v) {
    setString(keyName, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "objectName"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code objectName} property.
   *
   * @see #getObjectName
   * @see #setObjectName
   */
  public static final Property objectName = newProperty(0, "", null);

  /**
   * Get the {@code objectName} property.
   *
   * @see #objectName
   */
  public String getObjectName() {
    return getString(objectName);
  }

  /**
   * Set the {@code objectName} property.
   *
   * @see #objectName
   */
  public void setObjectName(String v) {
    setString(objectName, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "deviceObjInstant"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code deviceObjInstant} property.
   *
   * @see #getDeviceObjInstant
   * @see #setDeviceObjInstant
   */
  public static final Property deviceObjInstant = newProperty(0, -1, null);

  /**
   * Get the {@code deviceObjInstant} property.
   *
   * @see #deviceObjInstant
   */
  public int getDeviceObjInstant() {
    // deviceObjInstant comes from the second cell and is required.
    return getInt(deviceObjInstant);
  }

  /**
   * Set the {@code deviceObjInstant} property.
   *
   * @see #deviceObjInstant
   */
  public void setDeviceObjInstant(int v) {
    setInt(deviceObjInstant, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "objInstance"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code objInstance} property.
   *
   * @see #getObjInstance
   * @see #setObjInstance
   */
  public static final Property objInstance = newProperty(0, -1, null);

  /**
   * Get the {@code objInstance} property.
   *
   * @see #objInstance
   */
  public int getObjInstance() {
    return getInt(objInstance);
  }

  /**
   * Set the {@code objInstance} property.
   *
   * @see #objInstance
   */
  public void setObjInstance(int v) {
    setInt(objInstance, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "objectType"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code objectType} property.
   *
   * @see #getObjectType
   * @see #setObjectType
   */
  public static final Property objectType = newProperty(0, BBacnetObjectType.DEFAULT, null);

  /**
   * Get the {@code objectType} property.
   *
   * @see #objectType
   */
  public BBacnetObjectType getObjectType() {
    // Made from the integer ordinal in the fourth cell; a non-numeric value fails the row.
    return (BBacnetObjectType) get(objectType);
  }

  /**
   * Set the {@code objectType} property.
   *
   * @see #objectType
   */
  public void setObjectType(BBacnetObjectType v) {
    set(objectType, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "description"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code description} property.
   *
   * @see #getDescription
   * @see #setDescription
   */
  public static final Property description = newProperty(0, "", null);

  /**
   * Get the {@code description} property.
   *
   * @see #description
   */
  public String getDescription() {
    return getString(description);
  }

  /**
   * Set the {@code description} property.
   *
   * @see #description
   */
  public void setDescription(String v) {
    setString(description, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "presentValueDefault"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code presentValueDefault} property.
   *
   * @see #getPresentValueDefault
   * @see #setPresentValueDefault
   */
  public static final Property presentValueDefault = newProperty(0, "", null);

  /**
   * Get the {@code presentValueDefault} property.
   *
   * @see #presentValueDefault
   */
  public String getPresentValueDefault() {
    return getString(presentValueDefault);
  }

  /**
   * Set the {@code presentValueDefault} property.
   *
   * @see #presentValueDefault
   */
  public void setPresentValueDefault(String v) {
    setString(presentValueDefault, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "minPresentValue"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code minPresentValue} property.
   *
   * @see #getMinPresentValue
   * @see #setMinPresentValue
   */
  public static final Property minPresentValue = newProperty(0, Double.NaN, null);

  /**
   * Get the {@code minPresentValue} property.
   *
   * @see #minPresentValue
   */
  public double getMinPresentValue() {
    return getDouble(minPresentValue);
  }

  /**
   * Set the {@code minPresentValue} property.
   *
   * @see #minPresentValue
   */
  public void setMinPresentValue(double v) {
    setDouble(minPresentValue, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "maxPresentValue"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code maxPresentValue} property.
   *
   * @see #getMaxPresentValue
   * @see #setMaxPresentValue
   */
  public static final Property maxPresentValue = newProperty(0, Double.NaN, null);

  /**
   * Get the {@code maxPresentValue} property.
   *
   * @see #maxPresentValue
   */
  public double getMaxPresentValue() {
    return getDouble(maxPresentValue);
  }

  /**
   * Set the {@code maxPresentValue} property.
   *
   * @see #maxPresentValue
   */
  public void setMaxPresentValue(double v) {
    setDouble(maxPresentValue, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "settable"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code settable} property.
   *
   * @see #getSettable
   * @see #setSettable
   */
  public static final Property settable = newProperty(0, false, null);

  /**
   * Get the {@code settable} property.
   *
   * @see #settable
   */
  public boolean getSettable() {
    // True only when the cell reads "y" in any case. Any other text, such as "yes", gives false.
    return getBoolean(settable);
  }

  /**
   * Set the {@code settable} property.
   *
   * @see #settable
   */
  public void setSettable(boolean v) {
    setBoolean(settable, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "cov"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code cov} property.
   *
   * @see #getCov
   * @see #setCov
   */
  public static final Property cov = newProperty(0, false, null);

  /**
   * Get the {@code cov} property.
   *
   * @see #cov
   */
  public boolean getCov() {
    // Parsed like settable: only "y" or "Y" gives true.
    return getBoolean(cov);
  }

  /**
   * Set the {@code cov} property.
   *
   * @see #cov
   */
  public void setCov(boolean v) {
    setBoolean(cov, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "lowLimit"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code lowLimit} property.
   *
   * @see #getLowLimit
   * @see #setLowLimit
   */
  public static final Property lowLimit = newProperty(0, Double.NaN, null);

  /**
   * Get the {@code lowLimit} property.
   *
   * @see #lowLimit
   */
  public double getLowLimit() {
    // Filled from the thirteenth cell; hiLimit comes from the twelfth, just before it.
    return getDouble(lowLimit);
  }

  /**
   * Set the {@code lowLimit} property.
   *
   * @see #lowLimit
   */
  public void setLowLimit(double v) {
    setDouble(lowLimit, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "hiLimit"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code hiLimit} property.
   *
   * @see #getHiLimit
   * @see #setHiLimit
   */
  public static final Property hiLimit = newProperty(0, Double.NaN, null);

  /**
   * Get the {@code hiLimit} property.
   *
   * @see #hiLimit
   */
  public double getHiLimit() {
    return getDouble(hiLimit);
  }

  /**
   * Set the {@code hiLimit} property.
   *
   * @see #hiLimit
   */
  public void setHiLimit(double v) {
    setDouble(hiLimit, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "stateTextRange"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code stateTextRange} property.
   *
   * @see #getStateTextRange
   * @see #setStateTextRange
   */
  public static final Property stateTextRange = newProperty(0, BEnumRange.DEFAULT, null);

  /**
   * Get the {@code stateTextRange} property.
   *
   * @see #stateTextRange
   */
  public BEnumRange getStateTextRange() {
    // BEnumRange.NULL when the row's state text id is missing from the lookup; the default when
    // the cell is empty.
    return (BEnumRange) get(stateTextRange);
  }

  /**
   * Set the {@code stateTextRange} property.
   *
   * @see #stateTextRange
   */
  public void setStateTextRange(BEnumRange v) {
    set(stateTextRange, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "units"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code units} property.
   *
   * @see #getUnits
   * @see #setUnits
   */
  public static final Property units = newProperty(0, BFacets.DEFAULT, null);

  /**
   * Get the {@code units} property.
   *
   * @see #units
   */
  public BFacets getUnits() {
    // A facets map with a single "units" key, or BFacets.DEFAULT when the BACnet ordinal has no
    // Niagara unit.
    return (BFacets) get(units);
  }

  /**
   * Set the {@code units} property.
   *
   * @see #units
   */
  public void setUnits(BFacets v) {
    set(units, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Property "vendorSpecificAddress"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code vendorSpecificAddress} property.
   *
   * @see #getVendorSpecificAddress
   * @see #setVendorSpecificAddress
   */
  public static final Property vendorSpecificAddress = newProperty(0, "", null);

  /**
   * Get the {@code vendorSpecificAddress} property.
   *
   * @see #vendorSpecificAddress
   */
  public String getVendorSpecificAddress() {
    return getString(vendorSpecificAddress);
  }

  /**
   * Set the {@code vendorSpecificAddress} property.
   *
   * @see #vendorSpecificAddress
   */
  public void setVendorSpecificAddress(String v) {
    setString(vendorSpecificAddress, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BEdeRecord.class);

  ///////////////////////////////////////////////////////
  // Attribute
  ///////////////////////////////////////////////////////
  public boolean isDevice() {
    // True only for the device object type.
    BBacnetObjectType objType = getObjectType();
    if (objType == BBacnetObjectType.device) {
      return true;
    }

    return false;
  }

  public boolean isPoint() {
    BBacnetObjectType objType = getObjectType();
    // Returns false for the listed non-point types, device among them. Every other type counts as
    // a point, including types not named here.
    if (objType == BBacnetObjectType.calendar ||
       objType == BBacnetObjectType.device ||
       objType == BBacnetObjectType.eventLog ||
       objType == BBacnetObjectType.file ||
       objType == BBacnetObjectType.loop ||
       objType == BBacnetObjectType.group ||
       objType == BBacnetObjectType.trendLog ||
       objType == BBacnetObjectType.schedule ||
       objType == BBacnetObjectType.notificationClass ||
       objType == BBacnetObjectType.program ||
       objType == BBacnetObjectType.pulseConverter) {
      return false;
    }

    return true;
  }

  /**
   * Internal reflection row.
   */
  EdeRow getRow(BITable<BEdeRecord> table) {
    // One row is cached per record. The cursor reuses a single record for every line, so the same
    // row object comes back each time and shows the current line. The table argument matters only
    // on the first call.
    if (myRow == null) {
      myRow = new EdeRow(table, this);
    }
    return myRow;
  }

  private EdeRow myRow;

  private class EdeRow extends AbstractRow<BEdeRecord> {
    EdeRow(BITable<BEdeRecord> table, BEdeRecord rowObject)  {
      super(table, rowObject);
    }

    public BIObject cell(Column column) {
      // Reads the property whose name matches the column. This works because the columns are built
      // from this type's properties.
      return ((BEdeRecord)rowObject()).get(column.getName());
    }

    public Row<BEdeRecord> safeCopy()
    {
      // The new row wraps a copy of the record, so its cells keep the current line's values.
      return new EdeRow(getTable(), (BEdeRecord)((BEdeRecord)rowObject()).newCopy());
    }
  }

}
