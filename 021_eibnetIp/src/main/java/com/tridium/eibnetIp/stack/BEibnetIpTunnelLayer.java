/*
 * Sends cEMI data requests over a device's tunnel connection and routes what comes back from it.
 * sendTunnelRequest hands the request to the parent network's link layer, then blocks on
 * tunnelSendMonitor until processTunnelingResponse records a confirmation or the confirmation
 * timeout expires. It makes at most two attempts, with a keep-alive between them. The shared
 * isConfirmed flag is only read and written while holding tunnelSendMonitor. Group indications go
 * to each proxy extension the device has registered for the destination address. Matching acks
 * advance the device's send counter.
 */
package com.tridium.eibnetIp.stack;

import com.tridium.eibnetIp.BEibnetIpDevice;
import com.tridium.eibnetIp.BEibnetIpNetwork;
import com.tridium.eibnetIp.EibnetConst;
import com.tridium.eibnetIp.datatypes.ConnectionHeader;
import com.tridium.eibnetIp.messages.CEmiMessage;
import com.tridium.eibnetIp.messages.LDataCon;
import com.tridium.eibnetIp.messages.LDataInd;
import com.tridium.eibnetIp.messages.LDataReq;
import com.tridium.eibnetIp.point.BKnxProxyExt;

import java.io.IOException;
import java.util.Vector;

import javax.baja.log.Log;
import javax.baja.nre.util.ByteArrayUtil;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.NotRunningException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Layer director for the tunneling links.
 *
 **/
public class BEibnetIpTunnelLayer
  extends BComponent
  implements EibnetConst
{
  /**
    * Timeout for pending request confirmations.
    */
  public static final Property confirmationTimeout = newProperty(0, BRelTime.makeSeconds(3),
    BFacets.make(BFacets.make("min", BRelTime.SECOND), BFacets.make("max", BRelTime.MINUTE)));

  public BRelTime getConfirmationTimeout()
    { return (BRelTime)get(confirmationTimeout); }
  public void setConfirmationTimeout(BRelTime v)
    { set(confirmationTimeout, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEibnetIpTunnelLayer.class);

  /**
   * The parent is cast without a check, so this layer must sit directly under a BEibnetIpNetwork.
   */
  protected BEibnetIpNetwork network() { return (BEibnetIpNetwork)getParent(); }

  /**
   * The method lock lets only one send run at a time. The monitor wait releases only
   * tunnelSendMonitor, and processTunnelingResponse takes only that monitor, so a confirmation can
   * still arrive while a sender is waiting.
   */
  public synchronized boolean sendTunnelRequest(BEibnetIpDevice device, LDataReq req)
  {
    if (!device.getEnabled())
    {
      return false;
    }

    // the object tunnelSendMonitor protects the boolean isConfirmed
    synchronized (tunnelSendMonitor)
    {
      // Cleared before sending, so only a confirmation that arrives during this call can make the
      // result true.
      isConfirmed = false;

      if ( !device.isConnected() )
      {
        return false;
      } else
      {
        try
        {
          // Read once, so the retry reuses the same sequence number as the first attempt.
          int count = device.getTunnelSendCounter();

          for (int i = 0; i < 2; ++i)
          {
            network().getLinkLayer().sendTunnelRequest(device, req, count);
            // Returns on notifyAll or after the timeout, which defaults to 3 s and is limited to 1
            // s through 1 min. Either way, the flag is checked next.
            tunnelSendMonitor.wait(getConfirmationTimeout().getMillis());

            if (isConfirmed)
            {
              device.setTimeOfLastMessage();
              break;
            } else
            {
              // If no positive confirmation arrived, a keep-alive is sent before the second
              // attempt. After two failures, the method returns false.
              device.doKeepAlive();
            }
          }
        } catch(IOException e) { e.printStackTrace(); return false;
        } catch (InterruptedException e) { e.printStackTrace(); return false;
        } catch (NotRunningException e) { e.printStackTrace(); return false; }
      }

      return isConfirmed;
    }
  }

  /**
   * Handles incoming tunneling cEMI messages: confirmations and group indications.
   */
  public void processTunnelingResponse(BEibnetIpDevice device, byte[] cemi)
  {
    CEmiMessage msg = CEmiMessage.fromBytes(cemi);

    if (msg == null)
    {
      log.error("attempt to process null tunnel response!");
      return;
    }

    if (msg instanceof LDataReq)
    {
      if (network().getLinkLayer().getTelegramTrace())
      {
        log.trace("rx " + msg);
      }

      // incoming LDataReq messages are not handled
      log.error("cannot respond to incoming LDataReq messages:" + ByteArrayUtil.toHexString(cemi));
      return;
    } else if (msg instanceof LDataCon)
    {
      LDataCon conmsg = (LDataCon)msg;

      if (network().getLinkLayer().getTelegramTrace())
      {
        log.trace("rx " + conmsg);
      }

      synchronized (tunnelSendMonitor)
      {
        // A confirm error stores false, so the waiting sender gives up its attempt rather than
        // counting it as delivered.
        isConfirmed = !conmsg.isConfirmError();
        tunnelSendMonitor.notifyAll();
      }
      return;
    } else if (msg instanceof LDataInd)
    {
      LDataInd indMsg = (LDataInd)msg;

      if (network().getLinkLayer().getTelegramTrace())
      {
        log.trace("rx " + indMsg);
      }

      // receive the message for any proxy points registered for this group address
      Vector<BKnxProxyExt> proxies = device.getGroupedExtensions(msg.getDestination().toInteger());

      // Null means no proxy is registered for this group address, and the indication is dropped.
      if (proxies == null)
      {
        return;
      }

      for (int i=0; i<proxies.size(); i++)
      {
        BKnxProxyExt proxy = proxies.elementAt(i);
        proxy.setValue(indMsg);
      }
    }
  }

  public void processTunnelingAck(ConnectionHeader header, BEibnetIpDevice device)
  {
    // Only a zero status advances the counter. An ack whose sequence differs from the device's
    // current counter is ignored.
    if (header.getStatus() == 0)
    {
      // If we sent it (it matches our send counter) increment the send counter.
      if (header.getSequenceCounter() == device.getTunnelSendCounter())
      {
        device.incrementTunnelSendCounter();
      }
    }
  }

   public void processTunnelingAck(int status)
   {
   }

  private static final Log log = Log.getLog("eibnetIp");

  /**
    * synchronization and signalling.
    */
  Object tunnelSendMonitor = new Object();

  /**
   * Set only from LDataCon messages and reset at the start of each send.
   */
  boolean isConfirmed;
}
