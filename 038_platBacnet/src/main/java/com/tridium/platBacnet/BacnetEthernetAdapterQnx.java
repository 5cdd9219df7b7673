package com.tridium.platBacnet;

import com.tridium.nre.platform.PlatformUtil;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class BacnetEthernetAdapterQnx extends BacnetEthernetAdapter
{
  public BacnetEthernetAdapterQnx(String adapterName)
  {
    super(adapterName);
  }

  /**
   * Native open
   *
   * @throws Exception if an I/O error occurs
   */
  protected void open()
    throws Exception
  {
    // Opening is a no-op while fd holds an open descriptor; -1 means closed.
    if (fd == -1)
    {
      try
      {
        log.fine("Opening BACnet Ethernet device '" + getAdapterName() + "'");

        AccessController.doPrivileged((PrivilegedExceptionAction<Void>)() -> {
          // If we're on a Tridium platform we need to launch the packet filter
          if(PlatformUtil.isTridiumPlatform())
          {
            File f = new File(BBacnetEthernetPlatformServiceQnx.QNX_ETHERNET + getAdapterName());
            if (f.exists())
            {
              log.fine("BACnet Ethernet filter already running for '" + getAdapterName() + "', skip init");
            }
            else
            {
              log.fine("Launching BACnet Ethernet filter for '" + getAdapterName() + "'");
              // The name follows -n directly, for example "-nen0".
              bnbpf = Runtime.getRuntime().exec("/proc/boot/bnbpf -n" + getAdapterName());

              if(bnbpf != null)
              {
                // Bind interface
                int patience = 5; //Wait a maximum of 5 seconds for the fd to appear
                f = new File(BBacnetEthernetPlatformServiceQnx.QNX_ETHERNET + getAdapterName());
                while(true)
                {
                  if(f.exists())
                    break;

                  if(patience <= 0)
                  {
                    log.severe("BACnet Ethernet device was not created for '" + getAdapterName() + "', open likely to fail");
                    return null;
                  }

                  try
                  {
                    Thread.sleep(1000);
                  }
                  catch (Exception e)
                  {
                    // We can exit loop early
                  }

                  patience--;
                }
              }
            }
          }
          return null;
        });
      }
      catch (PrivilegedActionException pae)
      {
        throw new RuntimeException(pae.getException());
      }
      try
      {
        // The native call gets the last path segment, so "/dev/en0" becomes "en0".
        fd = bacnetOpen0(getShortName(getAdapterName()));
      }
      finally
      {
        // If the native open failed, a filter process started here is destroyed, so the next open
        // launches a fresh one.
        if(PlatformUtil.isTridiumPlatform() && fd == -1 && bnbpf != null)
        {
          bnbpf.destroy();
          bnbpf = null;
        }
      }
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
    done = false;
    while( !done )
    {
      // receive buffer
      byte[] packet = new byte[2048];

      int bytesRead = read(packet);
      // done is rechecked after the blocking read, so a stop discards whatever was read.
      if(done)
        return;

      // The exception ends this call. run() then restarts reception, so a failing device is
      // retried roughly every 5 seconds.
      if(bytesRead == -1)
      {
        // wait before reporting the failed read
        try {Thread.sleep(5*1000);} catch (InterruptedException e) { }

        System.out.println("BBacnetEthernet read returned -1 " + getAdapterName());

        throw new IllegalStateException();
      }

      // The 802.3 length sits at bytes 12-13. Delivered bytes are min(len+14, bytesRead, 2048).
      // For example, len 20 with 60 read gives 34, dropping the padding.
      int len = ((packet[LLC_LENGTH_OFFSET] & 0xFF) << 8) | (packet[LLC_LENGTH_OFFSET+1] & 0xFF);
      bytesRead = Math.min(len + MAC_LAYER_HEADER_LENGTH, Math.min(bytesRead, packet.length));

      // pass received packet to BACnet Ethernet device object
      receivePacket(packet, bytesRead);
    }
  }

  protected int read(byte[] packet)
    throws Exception
  {
    return bacnetRead0(fd, packet);
  }

  /**
   * Native stop reception
   *
   * @throws Exception if an I/O error occurs
   */
  protected void stopReception()
    throws Exception
  {
    // This only sets the flag; a read already blocked must return before the loop sees it.
    done = true;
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
    bacnetWrite0(fd, packet, numBytes);
  }

  /**
   * Close the adapter
   *
   * @throws Exception if an I/O error occurs
   */
  protected void close()
    throws Exception
  {
    // The filter process is destroyed before the descriptor is closed. Resetting fd to -1 lets
    // open run again.
    if(PlatformUtil.isTridiumPlatform() && bnbpf != null)
    {
      bnbpf.destroy();
      bnbpf = null;
    }

    bacnetClose0(fd);
    fd = -1;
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

      getAddress0(getShortName(getAdapterName()), macAddress );
    }

  /**
   * A name without '/' is returned whole, since lastIndexOf gives -1 and +1 gives 0.
   */
  protected String getShortName(String name)
  {
    return name.substring(name.lastIndexOf('/') + 1);
  }

  // Local data
  private native int bacnetOpen0(String adapterName);
  private native int bacnetClose0(int fd);
  private native int bacnetRead0(int fd, byte[] packet);
  private native int bacnetWrite0(int fd, byte[] packet, int numBytes);
  protected native void getAddress0(String adapterName, byte[] macAddress);

  private volatile boolean done = false;
  private int fd = -1;
  private Process bnbpf = null;
}
