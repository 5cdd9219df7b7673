/*
 * Shared Ethernet and BACnet framing constants, implemented by the adapters. They cover frame
 * limits, LLC codes, header byte offsets and the broadcast address. The length field sits at 12,
 * after two 6-byte addresses, and DSAP sits at 14, the end of the MAC header. MAX_NPDU_LENGTH
 * works out to 1500 − 3 = 1497.
 */
package com.tridium.platBacnet;

public interface EthernetConst
{
    // Frame lengths and LLC codes
    public static final int
      MAX_ETHER_LENGTH = 1514,
      MIN_ETHER_LENGTH = 60,
      MAC_LAYER_HEADER_LENGTH = 14,
      ETHER_ADDR_LENGTH = 6,
      ETHER_TYPE_LENGTH = 2,
      MAX_802_3_LENGTH = 1500,
      BACNET_LSAP_CODE = 0x82,
      BACNET_SSAP_CODE = 0x82,
      LLC_CONTROL_CODE = 0x3,
      LLC_HEADER_LENGTH = 3,
      MAX_NPDU_LENGTH = MAX_802_3_LENGTH - LLC_HEADER_LENGTH;

    public static final int
      DEFAULT_MAX_APDU_LENGTH_ACCEPTED = 1476;

    // BAC packet at the HEADER level
    public static final int
      LLC_LENGTH_OFFSET     = 12,
      DSAP_OFFSET           = 14,
      SSAP_OFFSET           = 15,
      LLC_CONTROL_OFFSET    = 16,
      NPDU_OFFSET           = 17;

    /**
     * All six bytes are 0xff, the Ethernet broadcast destination.
     */
    public static final byte BCAST_MAC_ADDRESS[] = new byte[] {(byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff};
}
