package com.tridium.eibnetIp.datatypes;

import com.tridium.eibnetIp.EibnetConst;
import com.tridium.eibnetIp.enums.BEibnetIpConnectionTypeEnum;

import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BEibnetIpConnection that describes a currently open connection (or lack of) to a conversation.
 */
public class BEibnetIpConnection
    extends BStruct 
    implements EibnetConst
{

/*-
 BEibnetIpConnection.channelId
property:int default:0 flags:[READONLY, TRANSIENT] facets:[min=0,max=255,radix=10]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
  /*@ The slot ordinal for the channelId property. */
  public static final Property channelId = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, 
    BFacets.makeInt(null, 0, 255, 10));
  
  /**
   * Get the <code>channelId</code> property.
   * @see #channelId
   */
  public int getChannelId() { return getInt(channelId); }
  
  /**
   * Set the <code>channelId</code> property.
   * @see #channelId
   */
  public void setChannelId(int v) { setInt(channelId, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BEibnetIpConnection.channelStatus
property:string default:"no connection"
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
  /*@ The slot ordinal for the channelStatus property. */
  public static final Property channelStatus = newProperty(0, "no connection", null);
  
  /**
   * Get the <code>channelStatus</code> property.
   * @see #channelStatus
   */
  public String getChannelStatus() { return getString(channelStatus); }
  
  /**
   * Set the <code>channelStatus</code> property.
   * @see #channelStatus
   */
  public void setChannelStatus(String v) { setString(channelStatus, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BEibnetIpConnection.typeCode
property:enum:BEibnetIpConnectionTypeEnum default{[none]} flags:[READONLY, TRANSIENT]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
  /*@ The slot ordinal for the typeCode property. */
  public static final Property typeCode = newProperty(Flags.READONLY | Flags.TRANSIENT, BEibnetIpConnectionTypeEnum.none, null);
  
  /**
   * Get the <code>typeCode</code> property.
   * @see #typeCode
   */
  public BEibnetIpConnectionTypeEnum getTypeCode() { return (BEibnetIpConnectionTypeEnum)get(typeCode); }
  
  /**
   * Set the <code>typeCode</code> property.
   * @see #typeCode
   */
  public void setTypeCode(BEibnetIpConnectionTypeEnum v) { set(typeCode, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

/*-
 BEibnetIpConnection.individualAddress
property:BIndividualAddress default:BIndividualAddress {} flags:[READONLY, TRANSIENT] facets:[fieldEditor=@eibnetIp:IndividualAddressFE]
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
  /*@ The slot ordinal for the individualAddress property. */
  public static final Property individualAddress = newProperty(Flags.READONLY | Flags.TRANSIENT, new BIndividualAddress(),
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

/////////////////////////////////////////////////////////////////
// Type
/////////////////////////////////////////////////////////////////
  public Type getType()
  {
    return TYPE;
  }

  /**
   * Kept after the property fields so the Property statics and the BIndividualAddress default are
   * built before the type is loaded.
   */
  public static final Type TYPE = Sys.loadType(BEibnetIpConnection.class);
  
  /**
   * The sequence counter is a plain Java field, not a Baja property. Unlike channelId it has no
   * slot and fires no property change, and every new instance starts it at 0.
   */
  public int getSequenceCounter() {
    return sequenceCounter;
  }

  /**
   * No range check is made here. Callers keep the value in 0..255, because
   * incrementSequenceCounter wraps only when the count reaches exactly 256.
   */
  public void setSequenceCounter(int sequenceCounter) {
    this.sequenceCounter = sequenceCounter;
  }
  
  /**
   * Eight-bit rollover: 254 becomes 255, and 255 becomes 256, which is reset to 0. The value after
   * each call stays in 0..255 as long as it started there.
   */
  public void incrementSequenceCounter () {
    sequenceCounter++;
    if (sequenceCounter == 256)
      sequenceCounter = 0;
  }
  
  /**
   * Package-private, so other classes in this package can read or write it directly without going
   * through the wrap in incrementSequenceCounter.
   */
  int sequenceCounter = 0;
}
