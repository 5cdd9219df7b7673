package com.tridium.platBacnet;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.sys.BajaRuntimeException;

/**
 *
 * Implements base adapter common functionality
 *
 */

public abstract class BacnetEthernetAdapter implements Runnable, EthernetConst
{
  /**
   * Constructor
   */
  public BacnetEthernetAdapter(String adapterName)
  {
    this.adapterName = adapterName;
  }

  /**
   * Reports device name
   *
   * @return adapter name
   */
  public String getAdapterName()
  {
    return this.adapterName;
  }

  /**
   * The device is opened before the receive thread starts, so reception begins on an open device.
   * Any failure is logged and rethrown as BajaRuntimeException.
   */
  public void commStart()
  {
      try
      {
        log.fine("Opening BACnet Ethernet driver using " + adapterName);

        open();

        // A new Thread is created on every call, so isAlive is false and start always runs.
        t = new Thread(this, "BnEthLRcv_" + adapterName);
        alive = true;
        if(!t.isAlive())
          t.start();
      }
      catch(Exception e)
      {
        log.log(Level.SEVERE, E_BACNET_STACK_LINK_ETHERNET_DRIVER_FAILED, e);
        throw new BajaRuntimeException(e);
      }
  }

  /**
   * Reception is flagged to stop before close, so the receive loop exits instead of acting on a
   * failed read. Errors are logged at INFO and not rethrown.
   */
  public void commStop()
  {
    try
    {
      stopReception();
      alive = false;

      if (t != null)
        t.interrupt();

      close();
      t = null;
    }
    catch(Exception e)
    {
      log.log(Level.INFO, E_BACNET_STACK_LINK_ETHERNET_DRIVER_FAILED, e);
    }
  }

  /**
   * This only drops references. It neither stops the thread nor closes the device.
   */
  public void commCleanup()
  {
    t = null;
    listener = null;
  }

  /**
   * Reports MAC address
   *
   * @param macAddress array of Ethernet address bytes.
   */
  public abstract void getAddress(byte[] macAddress)
    throws Exception;

  /**
   * Sends packet
   *
   * @param packet the datagram.
   */
  public void sendPacket(byte[] packet)
    throws Exception
  {
    // The whole array length is sent.
    send(packet, packet.length);
  }

  /**
   * There is a single listener; adding one replaces the previous listener.
   */
  public void addListener(EthernetListener listener)
  {
    this.listener = listener;
  }

  public void removeListener(EthernetListener listener)
  {
    // The listener is cleared only if the same instance is passed.
    if(this.listener == listener)
      this.listener = null;
  }

  /**
   * runs the thread
   */
  public void run()
  {
    // startReception is restarted after each exception; only a normal return ends the loop.
    // stopReception then runs once.

    while( alive )
    {
      try
      {
        log.fine("BACnetEthernetAdapter.run():Starting packet reception...");
        startReception();
        alive = false;
      }
      catch ( Exception e )
      {
        log.log(Level.SEVERE, "BACnetEthernetAdapter error!", e);
      }
    }

    try {
      stopReception();
    }
    catch(Exception e)
    {
      log.log(Level.SEVERE, "Error stopping packet reception in BACnetEthernetAdapter!", e);
    }
  }

  /**
   * Gets received packet from JNI level and fires a receivePacket event from the adapter
   *
   * @param packet packet data.
   */
  public void receivePacket(byte[] packet)
  {
    receivePacket(packet, packet.length);
  }

  public void receivePacket(byte[] packet, int bytesReceived)
  {
    try
    {
      // Listener exceptions are logged and swallowed, so they cannot end the receive thread.
      if(listener != null)
        listener.receivePacket(packet, bytesReceived);
    }
    catch (Exception e)
    {
      log.log(Level.SEVERE, "BACnetEthernetAdapter: receivePacket error", e);
    }
  }

  /**
   * Opens the adapter to facilitate the capture
   *
   * @throws Exception if device cannot be opened
   */
  protected abstract void open() throws Exception;

  /**
   * Receives packets until reception is stopped
   *
   * @throws Exception if an I/O error occurs
   */
  protected abstract void startReception() throws Exception;

  /**
   * Stops any receiving
   *
   * @throws Exception if an I/O error occurs
   */
  protected abstract void stopReception() throws Exception;

  /**
   * Sends bytes
   *
   * @throws Exception if an I/O error occurs
   */
  protected abstract void send(byte[] packet, int bytesReceived) throws Exception;

  /**
   * Closes the adapter
   *
   * @throws Exception if an I/O error occurs
   */
  protected abstract void close() throws Exception;

  protected static final Logger log = Logger.getLogger("bacnet.link.ethernet");

  String
    E_BACNET_STACK_LINK_ETHERNET_DRIVER_FAILED = "Ethernet driver failed to open";
  private String adapterName;
  private volatile boolean alive = false;
  private Thread t;
  private EthernetListener listener = null;

  // Debugging related
  private boolean debug = false;

  /**
   * These values match EthernetConst: the 802.3 length field is at bytes 12-13, DSAP at 14, SSAP
   * at 15 and LLC control at 16.
   */
  protected static final int
    LLC_LENGTH_OFFSET     = 12,
    DSAP_OFFSET           = 14,
    SSAP_OFFSET           = 15,
    LLC_CONTROL_OFFSET    = 16;
}
