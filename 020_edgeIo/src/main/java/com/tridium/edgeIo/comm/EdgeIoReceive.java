/*
 * Runs a dedicated thread that reads raw bytes from the EdgeIo platform service, logs them through
 * the network and passes them to an EdgeIoListener. start() sets up the service, listener and
 * reader, then launches the thread. stop() flags the thread to end, interrupts it and waits a
 * bounded time for it to report completion. The reader keeps its own copies of net, service and
 * listener, so clearing the outer fields in stop() does not affect it.
 */
package com.tridium.edgeIo.comm;

import com.tridium.driver.util.DrUtil;
import com.tridium.edgeIo.BEdgeIoNetwork;
import com.tridium.platEdgeIo.BEdgeIoPlatformService;

import java.util.logging.Level;

import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;

/**
 * This is used to receive messages from the EdgeIo platform service and
 * dispatch them to the EdgeIoListener to process them.
 *
 */
public class EdgeIoReceive
{
  public static final int INCOMING_BUFFER_SIZE = 1024;

  public EdgeIoReceive(BEdgeIoNetwork network)
  {
    this.net    = network;
    this.network = network;
  }

  public void start()
    throws Exception
  {
    done = false;
    // net is restored from the final network field because stop() sets it to null, which lets the
    // same instance be started again.
    net = network;
    service = (BEdgeIoPlatformService)Sys.getService(BEdgeIoPlatformService.TYPE);
    listener = new EdgeIoListener(net);
    // This must follow the service and listener assignments, because ReceiveDriver copies net,
    // service and listener into its own final fields when it is constructed.
    rcvDriver = new ReceiveDriver();
    rcvThread= new Thread(rcvDriver, net.getNetworkName() + ".receive");
    rcvThread.start();
    rcvThread.setPriority(Thread.NORM_PRIORITY + 2);
  }

  public void stop(){
    done = true;
    if (rcvThread != null)
    {
      rcvThread.interrupt();
    }

    //let read thread exit...
    rcvDriver.finished();

    net = null;
    service = null;
    listener = null;
  }



  /**
   * ReceiveDriver runs on a separate Thread that reads data from the
   * platform service and hands it to the listener.
   *
   */
  private class ReceiveDriver implements Runnable
  {

  public void run()
  {
    byte[] incoming = new byte[INCOMING_BUFFER_SIZE];

      while( !done )
      {
        try
        {

          // The same buffer is reused for every read, and only the first len bytes are logged and
          // dispatched.
          int len = service.read(incoming);
          //dispatch received message
          net.printMsgByteLog(incoming, len, true);
          listener.receiveIncoming(incoming, len);
        }
        catch (ThreadDeath te)
        {
          done = true;
        }
        catch(BajaRuntimeException rt){
          System.out.println("exiting ReceiveDriver:" + rt.getMessage());
          // A BajaRuntimeException ends the loop for good. Any other error records a fault cause,
          // pauses 200 ms and retries.
          break;
        }
        catch(Throwable e)
        {
          net.setFaultCause(e.getMessage());
          net.log().log(Level.SEVERE, "EdgeIoReceive thread error", e);
          DrUtil.wait(200);
        }

      }

      //tell stop() that we are finished
      finished = true;
      synchronized(this){notifyAll();}
  }

  synchronized void finished()
  {
    int cnt = 0;
    while (!finished)
    {
      DrUtil.wait(500);
      // The loop gives up after six waits of 500, so stop() returns even if the thread never sets
      // finished.
      if (++cnt > 5)
      {
        return;
      }
    }
  }

  volatile boolean finished = false;
  private final BEdgeIoNetwork net = EdgeIoReceive.this.net;
  private final BEdgeIoPlatformService service = EdgeIoReceive.this.service;
  private final EdgeIoListener listener = EdgeIoReceive.this.listener;
  }

  private Thread rcvThread = null;
  private volatile boolean done = true;
  private BEdgeIoNetwork net;
  private final BEdgeIoNetwork network;
  private BEdgeIoPlatformService service;
  private EdgeIoListener listener;
  private ReceiveDriver rcvDriver;

}
