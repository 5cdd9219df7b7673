/*
 * Reads EIBnet/IP and cEMI structures from a byte array, with every two-byte value read
 * big-endian. The struct readers check the leading length and type bytes, throw IOException on a
 * mismatch, and consume every byte of their fixed-size blocks so the next reader starts aligned.
 * make(byte[]) always builds a new stream. make() and make(buf, offset, length) reuse instances
 * from a static pool of up to STREAM_POOL_SIZE, and release() returns instances to it. All pool
 * access is synchronized on the pool array.
 */
package com.tridium.eibnetIp.messages;

import com.tridium.eibnetIp.EibnetConst;
import com.tridium.eibnetIp.datatypes.BDeviceHardwareDib;
import com.tridium.eibnetIp.datatypes.BEibnetIpHpai;
import com.tridium.eibnetIp.datatypes.BGroupAddress;
import com.tridium.eibnetIp.datatypes.BIndividualAddress;
import com.tridium.eibnetIp.datatypes.BServiceFamily;
import com.tridium.eibnetIp.datatypes.BSupportedServices;
import com.tridium.eibnetIp.datatypes.ConnectionHeader;
import com.tridium.eibnetIp.enums.BKnxMediumCodeEnum;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.baja.nre.util.ByteArrayUtil;

public class EibnetIpInputStream extends ByteArrayInputStream implements EibnetConst
{
  public static final int STREAM_POOL_SIZE = 20;

  private EibnetIpInputStream()
  {
    // A stream made this way has an empty buffer until setBuffer gives it one.
    super(new byte[0]);
  }
  
  private EibnetIpInputStream(byte[] buf, int offset, int length)
  {
    super(buf, offset, length);
  }
  
  public static EibnetIpInputStream make(byte[] buf)
  {
    return new EibnetIpInputStream(buf, 0, buf.length);
  }

  /**
   * Resets position and mark to the start and exposes the whole new buffer.
   */
  public void setBuffer(byte[] buffer)
  {
    this.buf = buffer;
    this.mark = 0;
    this.pos = 0;
    this.count = buf.length;
  }


  
  /**
   * Unlike InputStream.read(byte[]), this override declares no IOException, so the struct readers
   * can call it directly.
   */
  @Override
  public int read(byte[] array)
  {
    return read(array, 0, array.length);
  }

  public int readInt()
  {
    // The high byte is read first. Past the end, each read() returns -1, so the result is -1.
    return (read() << 8) | read();
  }
  
  public BEibnetIpHpai readHpai() throws IOException
  {
    BEibnetIpHpai hpai = new BEibnetIpHpai();
    
    if( read() != 0x8 )
      throw new IOException("incorrect struct length for HPAI");
    if( read() != 0x1 )
      throw new IOException("host protocol not IPV4_UDP");
    
    hpai.setAddress(Integer.toString(read()) + "."  +
                    Integer.toString(read()) +  "." +
                    Integer.toString(read()) +  "." +
                    Integer.toString(read()));
    hpai.setPort(readInt());
    
    return hpai;
  }

  public ConnectionHeader readConnectionHeader() throws IOException
  {
    ConnectionHeader header = new ConnectionHeader();
    if( read() != 0x4 )
      throw new IOException("incorrect connection header length");
    header.setId(read());
    header.setSequenceCounter(read());
    header.setStatus(read());
    return header;
  }
  
  public BIndividualAddress readIndividualAddress()
  {
    return new BIndividualAddress(readInt());
  }
  
  public BGroupAddress readGroupAddress()
  {
    return new BGroupAddress(readInt());
  }
  
  public int getPos()
  {
    return pos;
  }

  public void setPos( int newPos )
  {
    // Moving the mark as well means a later reset() returns to this position.
    this.mark = newPos;
    this.pos = newPos;
  }
  
  public void dump()
  {
    dump(null);
  }
  
  public void dump(String s)
  {
    System.out.println("\nEibIpInputStream dump: " + s);
    System.out.println("This stream: pos=" + this.pos + ", mark=" + this.mark + ", count=" + this.count);
    System.out.println("Pool info: freeBuf=" + this.freeBuf + ", cnt=" + cnt + ", next=" + this.next + "\n");
  }

  public static EibnetIpInputStream make()
  {
    synchronized(pool)
    {
      EibnetIpInputStream strm;
      // When the pool is empty, a new stream is created. Pooled streams keep whatever buffer they
      // last held until setBuffer is called.
      if (cnt > 0 && cnt <= STREAM_POOL_SIZE)
        strm = pool[--cnt];
      else
        strm = new EibnetIpInputStream();

      strm.freeBuf = false;
      return strm;
    }
  }


  /**
   * Get an input stream from the pool with the buffer containing the
   * specified byte array.
   */
  public static EibnetIpInputStream make(byte[] buf, int offset, int length)
  {
    synchronized(pool)
    {
      EibnetIpInputStream strm;
      if (cnt > 0 && cnt <= STREAM_POOL_SIZE)
      {
        strm = pool[--cnt];
        strm.pos = offset;
        strm.mark = offset;
        strm.buf = buf;
        // count is clipped to the array length, so an offset plus length that runs past the array
        // does not expose bytes beyond it.
        strm.count = Math.min(offset + length, buf.length);
      }
      else
        strm = new EibnetIpInputStream(buf, offset, length);
  
      strm.freeBuf = false;
      return strm;
    }
  }


  /**
   * Make this input stream go back to the pool to be reused.
   */
  public void release()
  {
    synchronized(pool)
    {
      EibnetIpInputStream strm = this;
      // Walks the next chain. Streams already marked free are skipped, so no stream enters the
      // pool twice. Once the pool is full, streams are still marked free but are dropped.
      while (strm != null)
      {
        if (strm.freeBuf)
        {
          strm = strm.next;
          continue;
        }
  
        if (cnt < pool.length)
          pool[cnt++] = strm;

        strm.freeBuf = true;
        strm = strm.next;
      }
    }
  }

  public BDeviceHardwareDib readHardwareDib() throws IOException
  {
    BDeviceHardwareDib hw = new BDeviceHardwareDib();
    // 0x36 = 54 bytes: two header bytes, medium, status, the individual address, the project word,
    // six serial bytes, four ignored bytes, six MAC bytes and a 30-byte name.
    if( read() != 0x36 )
      throw new IOException("incorrect struct length for hardware DIB");
    if( read() != 0x1 )
      throw new IOException("not a device DIB");
    hw.setKnxMedium(BKnxMediumCodeEnum.make(read()));
    hw.setStatus(read()==0 ? false : true);
    hw.setIndividualAddress(readIndividualAddress());
    int proj = readInt();
    // The upper twelve bits are the project number and the low four bits the installation number.
    // For example, 0x1234 gives project 0x123 = 291 and installation 4.
    hw.setProjectNumber(proj>>>4);
    hw.setInstallationNumber(proj & 0xf);
    byte[] sn = new byte[6];
    read(sn);
    hw.setSerialNumber(ByteArrayUtil.toHexString(sn));
    byte[] rma = new byte[4];
    // These four bytes are read only to advance past them.
    read(rma);
    byte[] mac = new byte[6];
    read(mac);
    hw.setMacAddress(ByteArrayUtil.toHexString(mac));
    byte[] characters = new byte[30];
    int count = 0;
    for(int i=0; i<30; i++)
    {
      int nextChar = read();
      if( nextChar == 0 )
      {
        // On the terminating zero at index i, the remaining 30-i-1 name bytes are skipped so the
        // stream ends at the end of the DIB.
        skip(30-i-1);
        break;
      }
      else
      {
        characters[i] = (byte)nextChar;
        count++;
      }
    }
    // The name is decoded with the platform default charset.
    hw.setFriendlyName(new String(characters, 0, count));

    return hw;
  }

  public BSupportedServices readServices() throws IOException
  {
    int serviceDibLen = read();
    if( read() != 0x2 )
      throw new IOException("DIB is not a serices family DIB");
    BSupportedServices services = new BSupportedServices();
    // After the two header bytes, each family takes two bytes, an id and a version. For example, a
    // length of 8 gives three families. Unknown ids are consumed and ignored, and families that do
    // not appear keep their defaults.
    for(int i=0; i<serviceDibLen-2; i+=2)
    {
      int service = read();
      int version = read();
      BServiceFamily serviceFamily = new BServiceFamily();
      serviceFamily.setSupport(true);
      serviceFamily.setVersion(version);
      switch (service)
      {
        case 0x2:
          services.setCore(serviceFamily);
          break;
        case 0x3:
          services.setDeviceManagement(serviceFamily);
          break;
        case 0x4:
          services.setTunneling(serviceFamily);
          break;
        case 0x5:
          services.setRouting(serviceFamily);
          break;
        case 0x6:
          services.setRemoteLogging(serviceFamily);
          break;
        case 0x7:
          services.setRemoteConfiguration(serviceFamily);
          break;
        case 0x8:
          services.setObjectServer(serviceFamily);
          break;
        default:
          break;
      }
    }
    
    return services;
  }
  
  ////////////////////////////////////////////////////////////////
  // Pool
  ////////////////////////////////////////////////////////////////

  private boolean freeBuf = false;

  /**
   * Number of free streams in the pool, guarded by the pool lock.
   */
  private static int cnt = 0;
  /**
   * Links streams so that one release() call returns the whole chain.
   */
  public EibnetIpInputStream next = null;
  private static EibnetIpInputStream[] pool = new EibnetIpInputStream[STREAM_POOL_SIZE];
}
