package com.tridium.platBacnet;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.io.BajaIOException;
import javax.baja.util.Lexicon;

public class BacnetEthernetAdapterWin32 extends BacnetEthernetAdapter
{
  public BacnetEthernetAdapterWin32(String adapterName)
  {
    this(adapterName, EthernetFilter.BACNET);
  }

  public BacnetEthernetAdapterWin32(String adapterName, EthernetFilter etherType)
  {
    super(adapterName);

    // A null filter is rejected here rather than failing later in open or send.
    if (etherType == null)
    {
      throw new IllegalArgumentException("EtherType must be specified");
    }

    this.etherType = etherType;
  }


  /**
   * Native open
   *
   * @throws Exception if an I/O error occurs
   */
  protected void open()
    throws Exception
  {
    // Opening is skipped when a handle is already open, the name is empty, or the name is "none"
    // in any case.
    if (handle == -1L && getAdapterName().length() > 0 && !getAdapterName().equalsIgnoreCase("none"))
    {
      byte[] macAddress = new byte[EthernetConst.ETHER_ADDR_LENGTH];
      // The MAC is read first because the filter excludes frames sent from this adapter.
      getAddress(macAddress);

      String bpf = etherType.getBPF(macAddress, true);
      log.fine("BBacnetEthernet opening with BPF: " + bpf);

      handle = bacnetOpen0(getAdapterName(), DEFAULT_PCAP_BUFFER_SIZE, bpf);

      if (handle == -1L )
        throw new BajaIOException(lex.getText("cannotOpenAdapter") + getAdapterName() );
    }
  }

  /**
   * JNI-level start reception method.
   *
   * @throws Exception if an I/O error occurs
   */
  protected void startReception()
    throws Exception
  {
    // Both flags are reset so an adapter closed by stopReception can receive again.
    done = false;
    closed = false;
    log.fine("startReception on: " + getAdapterName());

    // receive buffer
    byte[] packet = new byte[2048];

    while( !done )
    {
      try
      {

        int bytesRead = read(packet);

        // BREAK_LOOP from the native read, or a stop request, ends the loop normally.
        if(bytesRead == BREAK_LOOP || done)
        {
          if(log.isLoggable(Level.FINE)) {
            log.fine("BBacnetEthernet read returned: " + bytesRead + " " + getAdapterName());
          }

          break;
        }

        // Anything under 14 bytes, including -1 from a closed handle, cannot hold the length field
        // at 12-13. The loop waits 100 ms instead of spinning.
        if (bytesRead < MINIMUM_ETHERNET_HEADER_SIZE)
        {
          Thread.sleep(100);
          continue;
        }

        // The count is clamped in case the native layer reports more than the buffer holds.
        if (bytesRead > packet.length)
        {
          bytesRead = packet.length;
        }

        byte[] truncatedPacket = new byte[bytesRead];
        System.arraycopy(packet, 0, truncatedPacket, 0, bytesRead);

        int len = ((truncatedPacket[LLC_LENGTH_OFFSET] & 0xFF) << 8) | (truncatedPacket[LLC_LENGTH_OFFSET+1] & 0xFF);
        // For example, a length field of 20 with 60 bytes read delivers 34 bytes, without padding.
        bytesRead = Math.min(len + MAC_LAYER_HEADER_LENGTH, truncatedPacket.length);

        // pass this packet to any listners
        receivePacket(truncatedPacket, bytesRead);
      }
      catch ( Exception e )
      {
        // Exceptions are logged and reading continues; only done or BREAK_LOOP end the loop.
        log.log(Level.SEVERE, "ERROR: startReception", e);
      }
    }
  }

  protected int read(byte[] packet)
    throws Exception
  {
    // -1 is returned once the handle is closed.
    return handle != -1 ? bacnetRead0(handle, packet) : -1;
  }

  /**
   * Native stop reception
   *
   * @throws Exception if an I/O error occurs
   */
  protected void stopReception()
    throws Exception
  {
    // done is set before close, so the loop treats the next read result as a stop.
    log.fine("stoppingReception on: " + getAdapterName());
    done = true;
    close();
  }

  /**
   * Send is not synchronized
   *
   * @param packet bytes to send
   * @param numBytes number of bytes
   * @throws Exception if an I/O error occurs
   */
  protected void send(byte[] packet, int numBytes)
    throws Exception
  {
    // Sends are dropped silently when the handle is closed or reception is stopping.
    if (handle != -1L && !done)
    {
      // Short frames are zero-filled to 60 bytes. A 40-byte packet goes out as 60 bytes, with
      // bytes 40-59 zero. Padding must precede prepareFrame, which rejects frames under 60 bytes.
      if (packet.length < MIN_ETHER_LENGTH)
      {
        //need padding
        packet = pad(packet);
        numBytes = MIN_ETHER_LENGTH;
      }

      // This rewrites DSAP/SSAP or the EtherType in the array in place, and throws for frames over
      // 1514 bytes.
      etherType.prepareFrame(packet);

      log.fine("sending: " + packet.length + " bytes");
      bacnetWrite0(handle, packet, numBytes );
    }
  }

  private static byte[] pad(byte[] packet)
  {
    byte[] padded = new byte[MIN_ETHER_LENGTH];
    System.arraycopy(packet, 0, padded, 0, packet.length);

    return padded;
  }

  /**
   * Close the adapter
   *
   * @throws Exception if an I/O error occurs
   */
  protected void close()
    throws Exception
  {
    // commStop calls stopReception, which closes, and then close again. The flag keeps the native
    // close to a single call.
    if(handle != -1L && !closed)
    {
      closed = true; // ensure we only pcap_close once
      bacnetClose0(handle);
      handle = -1;
    }
  }

  /**
   * Gets the MAC address from native level.
   *
   * @param macAddress 6-byte medium access control address of the local Ethernet adapter.
   */
  public void getAddress( byte[] macAddress )
  {
    if( macAddress == null )
      throw new IllegalArgumentException();

    getAddress0(getAdapterName(), macAddress );

    // The bytes print as signed decimals, so 0xFF appears as -1.
    if(log.isLoggable(Level.FINE))
    log.fine("getAddress( " + getAdapterName() + " ) macAddress->" +
      macAddress[0] + ":" +
      macAddress[1] + ":" +
      macAddress[2] + ":" +
      macAddress[3] + ":" +
      macAddress[4] + ":" +
      macAddress[5]);
  }

  /**
   * Gets the adapter choices from native level if possible
   *
   * @param adapterTitles all user visible titles of the local adapters.
   * @param adapterDescriptions all user visible descriptions of the local adapters.
   * @param adapterNames local adapters
   */
  public static void queryForAdapters(Vector<String> adapterTitles, Vector<String> adapterDescriptions, Vector<String> adapterNames)
    throws Exception
  {
    queryForAdapters0(adapterTitles, adapterDescriptions, adapterNames);
  }

  // Local data
  private native long bacnetOpen0(String adapterName, int bufferSize, String bpf);

  private native void bacnetClose0(long handle);

  private native int bacnetRead0(long handle, byte[] packet);

  private native void bacnetWrite0(long handle, byte[] packet, int numBytes);

  protected native void getAddress0(String adapterName, byte[] macAddress);

  private static native void queryForAdapters0(Vector<String> adapterTitles, Vector<String> adapterDescriptions, Vector<String> adapterNames)
    throws Exception;

  /**
   * This size is passed to the native open as the pcap buffer size.
   */
  private static  final int DEFAULT_PCAP_BUFFER_SIZE = 500;

  /**
   * MINIMUM_ETHERNET_HEADER_SIZE is 14, just enough to include length bytes 12 and 13.
   */
  private static final int
    MINIMUM_ETHERNET_FRAME_SIZE = 60,
    ETHERNET_LENGTH_HIGH_BYTE = 12,
    ETHERNET_LENGTH_LOW_BYTE = 13,

    MINIMUM_ETHERNET_HEADER_SIZE = ETHERNET_LENGTH_LOW_BYTE + 1;

  /**
   * This logger, "bacnet.ethernet", hides the base class logger "bacnet.link.ethernet" within this
   * class.
   */
  private static final Logger log = Logger.getLogger("bacnet.ethernet");
  private static final Lexicon lex = Lexicon.make("platBacnet");

  long handle = -1;

  /**
   * These flags are volatile because the receive thread reads them while other threads set them.
   */
  private volatile boolean
     done = false,
     closed = false;

  private EthernetFilter etherType = EthernetFilter.BACNET;

  /**
   * This is the native read's value for an intentional end of reception; -1 means the handle is
   * closed.
   */
  private static final int BREAK_LOOP = -2;
}
