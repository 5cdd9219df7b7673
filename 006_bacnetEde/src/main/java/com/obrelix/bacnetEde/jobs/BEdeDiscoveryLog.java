/*
 * Holds one trend log found in EDE data. It extends BDiscoveryLog with a keyName string property
 * that carries the EDE key name next to the inherited object name, id, data type and description.
 * BHistoryImportDiscoveryJob creates one per matching trend-log record through the four-argument
 * constructor and then sets the description.
 */
package com.obrelix.bacnetEde.jobs;

import com.tridium.bacnet.job.BDiscoveryLog;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * keyName defaults to the empty string, which is what the no-argument constructor leaves in place.
 */
@NiagaraType
@NiagaraProperty(name = "keyName", type = "String", defaultValue = "")
public class BEdeDiscoveryLog
  extends BDiscoveryLog
{
  /*+ ------------------------------------------------------------ BEGIN BEdeDiscoveryLog.def ------------------------------------------------------------ +*/
  ////////////////////////////////////////////////////////////////
  // Property "keyName"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code keyName} property.
   * @see com.obrelix.bacnetEde.jobs.BEdeDiscoveryLog#getKeyName
   * @see com.obrelix.bacnetEde.jobs.BEdeDiscoveryLog#setKeyName
   */
  public static final Property keyName = newProperty(0, "", null);

  /**
   * Get the {@code keyName} property.
   * @see com.obrelix.bacnetEde.jobs.BEdeDiscoveryLog#keyName
   */
  public String getKeyName()
  {
    // The value is read as a plain string slot.
    return getString(keyName);
  }

  /**
   * Set the {@code keyName} property.
   * @see com.obrelix.bacnetEde.jobs.BEdeDiscoveryLog#keyName
   */
  public void setKeyName(String v)
  {
    // A null context is passed, so the set carries no extra context.
    setString(keyName, v, null);
  }

  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BEdeDiscoveryLog.class);
  /*+ ------------------------------------------------------------ END BEdeDiscoveryLog.def ------------------------------------------------------------ +*/

  //////////////////////////////////////////////////////////////////////////
  // Constructions
  //////////////////////////////////////////////////////////////////////////
  public BEdeDiscoveryLog()
  {
  }

  /**
   * The dataType passed by BHistoryImportDiscoveryJob is always the lexicon "historyType.unknown"
   * text.
   */
  public BEdeDiscoveryLog(
    String objectName,
    String keyName,
    BBacnetObjectIdentifier objectId,
    String dataType)
  {
    setObjectName(objectName);
    setKeyName(keyName);
    setObjectId(objectId);
    setDataType(dataType);
  }
}
