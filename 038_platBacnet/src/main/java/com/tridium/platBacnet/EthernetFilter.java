package com.tridium.platBacnet;

import javax.baja.nre.util.TextUtil;

//this enum allows for different Ethernet filters to be implemented in Ethernet
//components (device and points).  Eg: BACnet has one filter (for type 0x82!),
//but Profinet (for example) has a different protocol.

public enum EthernetFilter
{
  BACNET, PROFINET;

  @SuppressWarnings("PointlessBitwiseExpression")
  private static final int
    ETHERTYPE_FIRST = 1 * 12,
    ETHERTYPE_SECOND = 1 * 13,
    ETHERTYPE_FIRST_VLAN = 1 * 16,
    ETHERTYPE_SECOND_VLAN = 1 * 17;

  /**
   * This matches EtherType 0x8892 either untagged or behind a 0x8100 VLAN tag.
   */
  private static final String PROFINET_BPF = "(" + "ether[" + ETHERTYPE_FIRST + "]==0x88 and " +
    "ether[" + ETHERTYPE_SECOND + "]==0x92)" +  // profinet RT
    " or ((ether[" + ETHERTYPE_FIRST + "]==0x81 and " +
    "ether[" + ETHERTYPE_SECOND + "]==0x00)and(" +  // vlan header and < 802.3 format
    "ether[" + ETHERTYPE_FIRST_VLAN + "]==0x88 and " +
    "ether[" + ETHERTYPE_SECOND_VLAN + "]==0x92))";  // profinet RT

  private static final int
    BACNET_DSAP = 14,
    BACNET_SSAP = 15;

  /**
   * This matches only frames whose DSAP and SSAP are both 0x82.
   */
  private static final String BACNET_BPF = "ether[" + BACNET_DSAP + "]==0x82 and ether[" + BACNET_SSAP + "]==0x82";

  /**
   * When filterLocal is set, the filter is extended with " and !(ether src ...)". Each MAC byte is
   * written in TextUtil hex form, separated by colons.
   */
  @SuppressWarnings("WeakerAccess")
  protected final String getBPF(byte[] localMacAddress, boolean filterLocal)
  {
    String bpf;
    switch (this)
    {
      case BACNET:
        bpf = BACNET_BPF;
        break;
      case PROFINET:
        bpf = PROFINET_BPF;
        break;
      // This is reached only if a constant is added without a matching case.
      default:
        throw new IllegalArgumentException("filter is missing!");
    }

    StringBuilder sb = new StringBuilder(bpf);
    if (filterLocal)
    {
      sb.append(" and !").append("(ether src ");

      for (byte macAddressByte : localMacAddress)
        sb.append(TextUtil.byteToHexString(macAddressByte)).append(":");

      sb.deleteCharAt(sb.length()-1);  // remove last :
      sb.append(")");
    }

    return sb.toString();
  }

  @SuppressWarnings("WeakerAccess")
  protected final void prepareFrame(byte[] packet)
  {
    // Frames from 60 to 1514 bytes inclusive (the 1500-byte 802.3 payload and the 14-byte MAC header) are accepted; the frame is modified in place.
    if (packet == null || packet.length > EthernetConst.MAX_ETHER_LENGTH || packet.length < EthernetConst.MIN_ETHER_LENGTH)
    {
      throw new IllegalArgumentException("Ethernet Frame must be at least: " + EthernetConst.MIN_ETHER_LENGTH + " and less than: " + EthernetConst.MAX_ETHER_LENGTH);
    }

    switch (this)
    {
      case BACNET:
        packet[BACNET_DSAP] = (byte)EthernetConst.BACNET_LSAP_CODE;
        packet[BACNET_SSAP] = (byte)EthernetConst.BACNET_SSAP_CODE;
        break;
      case PROFINET:
        // In a VLAN-tagged frame the EtherType goes after the tag at bytes 16-17. Otherwise it
        // overwrites bytes 12-13.
        if (packet[ETHERTYPE_FIRST]  == (byte)0x81 && packet[ETHERTYPE_SECOND] == 0x00)  // vlan
        {
          packet[ETHERTYPE_FIRST_VLAN]  = (byte)0x88;
          packet[ETHERTYPE_SECOND_VLAN] = (byte)0x92;
        }
        else
        {
          packet[ETHERTYPE_FIRST]  = (byte)0x88;
          packet[ETHERTYPE_SECOND] = (byte)0x92;
        }
        break;
      default:
        throw new IllegalArgumentException("filter is missing prepareFrame logic!");
    }
  }
}
