// Stand-in for the host framework: a BACnet I-Am announcement of a device.
package com.tridium.bacnet.services.unconfirmed;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetSegmentation;

public class IAmRequest
{
  public IAmRequest(BBacnetObjectIdentifier objectId, int maxApduLengthAccepted, BBacnetSegmentation segmentation, int vendorId)
  {
    this.objectId = objectId; this.maxApdu = maxApduLengthAccepted; this.segmentation = segmentation; this.vendorId = vendorId;
  }

  public BBacnetObjectIdentifier getObjectId() { return objectId; }
  public int getMaxAPDULengthAccepted() { return maxApdu; }
  public BBacnetSegmentation getSegmentationSupported() { return segmentation; }
  public int getVendorId() { return vendorId; }

  private final BBacnetObjectIdentifier objectId;
  private final int maxApdu;
  private final BBacnetSegmentation segmentation;
  private final int vendorId;
}
