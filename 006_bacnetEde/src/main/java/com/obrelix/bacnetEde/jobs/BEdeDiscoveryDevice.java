/*
 * Holds one device found in EDE data. It extends BDiscoveryDevice with an EdeRecord property that
 * keeps the source EDE record alongside the usual discovery fields. The full constructor fills the
 * inherited fields from an I-Am request plus explicit values, then stores the record.
 * BDeviceDiscoveryJob builds these with a default address, list size -1, unknown encoding, empty
 * services and lexicon "unknown" text. The no-argument constructor leaves every field at its
 * default, including an empty new BEdeRecord.
 */
package com.obrelix.bacnetEde.jobs;

import com.tridium.bacnet.job.BDiscoveryDevice;
import com.tridium.bacnet.services.unconfirmed.IAmRequest;
import com.obrelix.bacnetEde.BEdeRecord;

import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetBitString;
import javax.baja.bacnet.enums.BCharacterSetEncoding;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The EdeRecord property defaults to a fresh BEdeRecord, so getEdeRecord returns a record even
 * when no constructor argument set one.
 */
@NiagaraType
@NiagaraProperty( name = "EdeRecord", type = "BEdeRecord", defaultValue = "new BEdeRecord()")
public class BEdeDiscoveryDevice
  extends BDiscoveryDevice
{

/*+ ------------------------------------------------------------ BEGIN BEdeDiscoveryDevice.def ------------------------------------------------------------ +*/
////////////////////////////////////////////////////////////////
// Property "EdeRecord"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code EdeRecord} property.
 * @see com.obrelix.bacnetEde.jobs.BEdeDiscoveryDevice#getEdeRecord
 * @see com.obrelix.bacnetEde.jobs.BEdeDiscoveryDevice#setEdeRecord
 */
public static final Property EdeRecord = newProperty(0, new BEdeRecord(),null);

/**
 * Get the {@code EdeRecord} property.
 * @see com.obrelix.bacnetEde.jobs.BEdeDiscoveryDevice#EdeRecord
 */
public BEdeRecord getEdeRecord() { return (BEdeRecord)get(EdeRecord); }

/**
 * Set the {@code EdeRecord} property.
 * @see com.obrelix.bacnetEde.jobs.BEdeDiscoveryDevice#EdeRecord
 */
public void setEdeRecord(BEdeRecord v) { set(EdeRecord,v,null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEdeDiscoveryDevice.class);

/*+ ------------------------------------------------------------ END BEdeDiscoveryDevice.def ------------------------------------------------------------ +*/

	//////////////////////////////////////////////////////////////////////////
	// Constructions
	//////////////////////////////////////////////////////////////////////////
  public BEdeDiscoveryDevice()
  {
  }

  /**
   * The argument order must match the call in BDeviceDiscoveryJob, because several String
   * parameters sit next to each other and a swap would not be caught by the compiler.
   */
  public BEdeDiscoveryDevice(
	  	String name,
	  	IAmRequest req,
	  	BBacnetAddress addr,
	  	int listSize,
	  	BCharacterSetEncoding encoding,
	  	BBacnetBitString servicesSupported,
	  	String vendorName,
	  	String modelName,
	  	String firmwareRevision,
	  	String applicationSoftwareVersion,
    BEdeRecord record
  )
  {
    setDeviceName(name);
    // The object id, max APDU length, segmentation and vendor id come from the request, not from
    // separate arguments.
    setObjectId(req.getObjectId());
    setMaxApduLengthAccepted(req.getMaxAPDULengthAccepted());
    setSegmentationSupported(req.getSegmentationSupported());
    setVendorId(req.getVendorId());
	
	// The address is copied into the existing address component rather than replacing it, so the
	// passed addr object is not itself kept.
	getAddress().copyFrom(addr);
    setListSize(listSize);
    setEncoding(encoding);
    setServicesSupported(servicesSupported);
    setVendorName(vendorName);
    setModelName(modelName);
    setFirmwareRevision(firmwareRevision);
    setApplicationSoftwareVersion(applicationSoftwareVersion);
	
	// The record is set last and stored as given; BDeviceDiscoveryJob passes a fresh copy.
	setEdeRecord(record);
  }
}
