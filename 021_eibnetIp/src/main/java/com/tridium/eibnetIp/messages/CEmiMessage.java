/*
 * Builds and parses cEMI link-layer frames. toBytes serializes a frame from the destination, data,
 * pduType and optimized flag, and stores the result in bytes. fromBytes picks a frame class from
 * the first byte, and decodeBytes fills in the source, destination, routing count, priority,
 * confirm flag, app control field and data from those bytes. decodeBytes sets decoded, so later
 * calls return at once, and toString decodes lazily when it needs to. A frame produced by toBytes
 * decodes back to the same data: the length byte written counts exactly the bytes that decodeBytes
 * reads after the high control byte.
 */
package com.tridium.eibnetIp.messages;

import com.tridium.eibnetIp.EibnetConst;
import com.tridium.eibnetIp.datatypes.BGroupAddress;
import com.tridium.eibnetIp.datatypes.BIndividualAddress;
import com.tridium.eibnetIp.datatypes.EibAddress;

import java.io.IOException;

import javax.baja.nre.util.ByteArrayUtil;

/**
 * Abstract class for handling connection oriented messages used
 * by cemi for EIBnet/IP.
 */
public abstract class CEmiMessage implements EibnetConst
{
  /**
   * With a one-byte zero payload and pduType left at 0, toBytes takes the 0x00 branch.
   */
  public CEmiMessage()
  {
    data = new byte[1];
    data[0] = 00;
    optimized = true;
  }
  
  public CEmiMessage(BGroupAddress destination)
  {
    data = new byte[1];
    data[0] = 00;
    this.destination = destination;
    pduType = 0x00;
    optimized = true;
  }

  /**
   * A payload longer than one byte cannot fit in the six low bits of the control field, so it is
   * always sent non-optimized, whatever the caller passes.
   */
  public CEmiMessage(BGroupAddress destination, byte[] data, boolean optimized)
  {
    this.data = data;
    this.destination = destination;
    this.pduType = 0x80;
    if(data.length > 1) 
      this.optimized = false;
    else 
      this.optimized = optimized;
  }

  public byte[] toBytes()
  {
    EibnetIpOutputStream out = EibnetIpOutputStream.make();
    out.write(telegramType);            // message code
    out.write(0);                       // add info length
    // Decoded by decodeBytes, these control bytes set the destination-is-group bit. They give
    // routeCount (0xe0&0x70)>>4 = 6, priority (0xbc&0xc)>>2 = 3 and confirmOk true, which matches
    // the field defaults.
    out.write(0xbc);                    // ctrl1
    out.write(0xe0);                    // ctrl2
    out.writeInt(source.toInteger());   // source address
    out.writeInt(destination.toInteger());     // dest address
    // For example, optimized data {0x01} with pduType 0x80 writes length 1 followed by 0x00 0x81.
    // Non-optimized data {0x12,0x34} writes length 3, then 0x00 0x80 0x12 0x34.
    if( optimized )
      out.write(data.length);
    else 
      out.write(data.length + 1);        // data len

    // the app control field is written as two bytes; in the optimized
    // form the lowest 6 bits of the second byte carry the data value,
    // otherwise the data follows the app control field.
    if(pduType == 0x80 || pduType == 0x40)
    {
      if( optimized )
        out.writeInt(pduType | (data[0] & 0x3f));
      else
      {
        out.writeInt(pduType);
        try
        {
          out.write(data);
        }
        catch(IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    else if( pduType == 0x00 )
    {
      // simply write the bytes for this pdu type
      out.write(pduType);
      // The two zero bytes are read back by decodeBytes as app control field 0, which
      // getPduDescription shows as "Read".
      out.write(0);
    }
    // The frame is kept in bytes, so decodeBytes and toString can later work on the same frame.
    bytes = out.toByteArray();
    return bytes;
  }

  public void writeAppControlField(EibnetIpOutputStream out)
  {
    out.writeInt(0);
  }
  
  ////////////////////////////////////////////////////////////////
  // parsing
  ////////////////////////////////////////////////////////////////
  
  public static CEmiMessage fromBytes(byte[] bytes)
  {
    // Only the first byte selects the class. Ind and con frames are decoded eagerly and come back
    // as null if decoding fails. A req frame is returned undecoded, and any other code gives null.
    switch(bytes[0] & 0xff)
    {
      case 0x11:
          // req
          return (new LDataReq(bytes));
      case 0x29:
          // ind
          LDataInd indMsg = new LDataInd(bytes);
          try {
            indMsg.decodeBytes();
            return indMsg;
          } catch (IOException e) {
            e.printStackTrace();
            return null;
          }
      case 0x2e:
          // con
          LDataCon conMsg = new LDataCon(bytes);
          try {
            conMsg.decodeBytes();
            return conMsg;
          } catch (IOException e) {
            e.printStackTrace();
            return null;
          }
      default:
          return null;
    }
  }

  public void decodeBytes() throws IOException
  {
    // Idempotent: once decoded, the fields are not parsed again, even if setBytes supplies new
    // bytes.
    if (decoded) return;
    
    if( bytes==null )
      throw new IOException("no message bytes");
    
    EibnetIpInputStream in = EibnetIpInputStream.make(getBytes());
    telegramType = in.read();
    
    // skip the additional info
    int len = in.read();
    // The additional-info block is skipped using its own length byte, so frames with any amount of
    // extra info still line up at ctrl1.
    for( int i=0; i<len; i++ )
      in.read();
    
    ctrl1 = in.read();           // ctrl1
    ctrl2 = in.read();           // ctrl2
    
    setSource(in.readIndividualAddress());
    // The top bit of ctrl2 decides whether the destination is parsed as a group address or an
    // individual address.
    if( (ctrl2 & 0x80) == 0x80 )
      setDestination(in.readGroupAddress());
    else
      setDestination(in.readIndividualAddress());
    
    routeCount = (ctrl2 & 0x70) >> 4;
    priority = (ctrl1 & 0xc) >> 2;
    // The confirm is treated as OK when bit 0 of ctrl1 is clear.
    confirmOk = ( (ctrl1 & 0x01) == 0);

    int dataLen = in.read();     // data len
    if( dataLen < 1 )
      throw new IOException("invalid cemi data length: " + dataLen);
    data = new byte[dataLen];
    // dataLen counts the bytes after this high byte. The first of them carries the low eight bits
    // of the app control field.
    int appControlFieldHighByte = in.read(); 
    in.read(data, 0, data.length);
    // For example, a high byte of 0x00 and a first data byte of 0x81 give 0x081. Masked with 0x3c0
    // that is 0x080, so the field becomes 0x80 (Write), and the single data byte is reduced to
    // 0x81&0x3f = 0x01.
    appControlField = ((appControlFieldHighByte & 0x3) << 8) | (data[0] & 0x00ff);
    if( (appControlField & 0x3c0) == 0x40 )
      appControlField = 0x40;
    else if( (appControlField & 0x3c0) == 0x80 )
      appControlField = 0x80;
    if( data.length == 1)
      data[0] = (byte)(data[0] & 0x3f);
    else
    {
        // With more than one byte, the first byte held only control bits, so it is dropped. For
        // example, {0x80,0x12,0x34} becomes {0x12,0x34}.
        byte[] newData = new byte[data.length - 1] ; 
        System.arraycopy( data, 1, newData, 0, newData.length);
        data = newData;
    }
    decoded = true;
  }

  ////////////////////////////////////////////////////////////////
  // Accessors
  ////////////////////////////////////////////////////////////////
  
  public byte[] getBytes()
  {
    return bytes;
  }
  
  public void setBytes(byte[] bytes)
  {
    this.bytes = bytes;
  }
  
  public EibAddress getDestination()
  {
    return destination;
  }

  public void setDestination(EibAddress destination)
  {
    this.destination = destination;
  }

  public BIndividualAddress getSource()
  {
    return source;
  }

  public void setSource(BIndividualAddress source)
  {
    this.source = source;
  }

  /**
   * Any code other than 0x00, 0x40 or 0x80, including the -1 default before decoding, is reported
   * as illegal.
   */
  public String getPduDescription(int appControlField)
  {
    switch(appControlField)
    {
      case 0x00:
          return "Read    ";
      case 0x40:
          return "Response";
      case 0x80:
          return "Write   ";
      default:
          return "illegal pdu type";
    }
  }
  
  
  
  @Override
  public String toString()
  {
    // Decoding happens here on demand, and a failure yields a fixed text instead of an exception.
    if( getBytes() == null )
      return "cemi message bytes null";
    if( !decoded )
    {
      try
      {
        decodeBytes();
      }
      catch( IOException e )
      {
        return "cemi error decoding";
      }
    }
      
    String pri = "low";
    switch(priority)
    {
      case 0:
          pri="sys";
          break;
      case 1:
          pri="nor";
          break;
      case 2:
          pri="urg";
          break;
      default:
          pri="low";
          break;
    }

    StringBuffer sb = new StringBuffer();
    if( telegramType == 0x29 )
      sb.append("LDataInd:");
    else if( telegramType == 0x2e )
         sb.append("LDataCon:");
    else if( telegramType == 0x11 )
       sb.append("LDataReq:");
    else sb.append("unknown telegram type:");
    sb.append("priority=")
      .append(pri)
      .append(" ")
      .append(getSource().getAddress())
      .append("-->")
      .append(getDestination())
      .append(" rout=")
      .append(Integer.toString(routeCount))
      .append(" pdu=")
      .append(getPduDescription(appControlField));
    // Data is shown for every code except Read.
    if( appControlField != 0x0 )
      sb.append(" data=" + ByteArrayUtil.toHexString(data));
    if( telegramType == 0x2e )
      sb.append(confirmOk ? " confirm-ok" : " confirm-error");

    return sb.toString();
  }
  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  EibAddress destination = new BGroupAddress();
  BIndividualAddress source = new BIndividualAddress();
  byte[] bytes = null;
  byte[] data;
  int pduType;
  boolean optimized;
  /**
   * These defaults are the routing count and priority that the fixed control bytes in toBytes
   * encode.
   */
  int routeCount = 6;
  int priority = 3;
  boolean decoded = false;
  int telegramType;       // 0x11=req, 0x29=ind, 0x2e=con
  int ctrl1;
  int ctrl2;
  /**
   * Stays -1 until decodeBytes runs.
   */
  int appControlField = -1;
  boolean confirmOk;
}
