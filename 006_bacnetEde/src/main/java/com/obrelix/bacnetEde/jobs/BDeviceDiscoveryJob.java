/*
 * Builds the device-discovery results from EDE file records instead of from I-Am replies on the
 * network. run checks the license and requires a config with an EDE path. It then gets a reader
 * for that config from the workbench EDE service and steps its cursor through device records. For
 * each record it builds an I-Am request as a carrier of the device id, and a BEdeDiscoveryDevice
 * with placeholder address, encoding, services and "unknown" descriptive text plus a copy of the
 * record. Each entry is added as a child of the job, and any exception fails the job.
 */
package com.obrelix.bacnetEde.jobs;

import com.tridium.bacnet.job.BBacnetDiscoverDevicesJob;
import com.tridium.bacnet.services.unconfirmed.IAmRequest;
import com.obrelix.bacnetEde.BEdeConfig;
import com.obrelix.bacnetEde.BEdeReader;
import com.obrelix.bacnetEde.BEdeRecord;
import com.obrelix.bacnetEde.EdeCursor;
import com.obrelix.bacnetEde.wb.BWbEdeService;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetBitString;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetSegmentation;
import javax.baja.bacnet.enums.BCharacterSetEncoding;
import javax.baja.bacnet.util.BacnetBitStringUtil;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * BDeviceDiscoveryJob discovers the devices listed in the
 * configured EDE files instead of querying the network.
 */
@NiagaraType
public class BDeviceDiscoveryJob
  extends BBacnetDiscoverDevicesJob
{

  /*+ ------------------------------------------------------------ BEGIN BDeviceDiscoveryJob.def ------------------------------------------------------------ +*/
  ////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////
  public BDeviceDiscoveryJob()
  {
    super();
  }

  /**
   * The config must come through this constructor; the no-argument constructor leaves it null, so
   * run then fails with "EDE files not specified".
   */
  public BDeviceDiscoveryJob(BBacnetNetwork network, BEdeConfig config)
  {
    super(network, null);
    this.config = config;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceDiscoveryJob.class);

  /*+ ------------------------------------------------------------ END BDeviceDiscoveryJob.def ------------------------------------------------------------ +*/
  // CODE STARTS
  public void run(Context cx)
    throws Exception
  {
    // The license check runs before the config is even looked at, so it happens on every run,
    // including runs that then fail for a missing path.
    BWbEdeService.checkLicense();
    // A null config and a config without an EDE path both end the job as failed before the service
    // or a reader is touched.
    if (null == config || null == config.getEdePath())
    {
      failed(new BajaRuntimeException("EDE files not specified"));
      return;
    }
    try
    {
      BWbEdeService service = BWbEdeService.getService();
      BEdeReader reader = service.getReader(config);
      EdeCursor cursor = reader.getEdeCursor();
      // The loop ends when nextDevice returns false; an EDE file with no device records finishes
      // the job with no entries and no failure.
      while (cursor.nextDevice())
      {
        BEdeRecord record = (BEdeRecord) cursor.get();
        // No address is taken from the record, so every discovered device gets
        // BBacnetAddress.DEFAULT.
        BBacnetAddress sourceAddress = BBacnetAddress.DEFAULT;
        // object type 8 is the BACnet device object
        BBacnetObjectIdentifier deviceId = BBacnetObjectIdentifier.make(8, record.getObjInstance());
        // The bit string is sized to the services-supported length but left empty, so no service
        // bits are set.
        BBacnetBitString servicesSupported = BBacnetBitString.emptyBitString(BacnetBitStringUtil.getBitStringLength("BacnetServicesSupported"));
        BCharacterSetEncoding encoding = BCharacterSetEncoding.unknown;
        String name = record.getObjectName();
        // The request only carries values: BEdeDiscoveryDevice copies its object id, max APDU
        // length, segmentation and vendor id back out. The zeros and noSegmentation therefore
        // become those fields of the entry.
        IAmRequest request = new IAmRequest(deviceId, 0, BBacnetSegmentation.noSegmentation, 0);
        // The list size is -1. A copy of the record is stored so the entry holds its own record
        // rather than the instance the cursor returned.
        BEdeDiscoveryDevice dd = new BEdeDiscoveryDevice(
					name, 
					request, 
					sourceAddress,
          -1, 
					encoding, 
					servicesSupported,
					vendorName,
					modelName,
            firmwareRevision,
					applicationSoftwareVersion, 
					(BEdeRecord) record.newCopy());
        // A null slot name lets the component pick a unique name for each added device.
        this.add(null, dd);

        this.log().message("Discovered device with instance number: " + deviceId.getInstanceNumber());
      }
    }
    catch (Exception e)
    {
      // An exception stops the loop; devices already added stay as children of the failed job.
      this.failed(e);
    }
  }

  /**
   * The four descriptive strings below all resolve to the same "deviceManager.unknown" text from
   * the bacnet lexicon, and they are loaded once per class.
   */
  private static final Lexicon lex = Lexicon.make("bacnet");
  private static final String vendorName = lex.getText("deviceManager.unknown");
  private static final String modelName = lex.getText("deviceManager.unknown");
  private static final String firmwareRevision = lex.getText("deviceManager.unknown");
  private static final String applicationSoftwareVersion = lex.getText("deviceManager.unknown");
  private BEdeConfig config;
}
