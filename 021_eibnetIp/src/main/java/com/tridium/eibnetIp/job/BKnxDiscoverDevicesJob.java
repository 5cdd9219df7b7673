/*
 * Finds KNX IP devices on the local network and collects them as children of the learnedDevices
 * folder. run() registers the job as the link layer's search-response listener and then calls
 * sendIgmpMembershipReport(). That method opens a raw Ethernet adapter through the BACnet Ethernet
 * platform service, sends an IGMP membership report, multicasts a search request through the link
 * layer, and waits ten seconds before sending an IGMP leave message. Each response passed to
 * rcvSearchResponse during that wait is parsed into a BKnxDiscoveryDevice, added to the folder,
 * and fired on the deviceLearned topic. run() then unregisters the listener.
 */
package com.tridium.eibnetIp.job;

import com.tridium.eibnetIp.BEibnetIpNetwork;
import com.tridium.eibnetIp.datatypes.BDeviceHardwareDib;
import com.tridium.eibnetIp.datatypes.BKnxDiscoveryDevice;
import com.tridium.eibnetIp.datatypes.BSupportedServices;
import com.tridium.eibnetIp.messages.EibnetIpInputStream;
import com.tridium.eibnetIp.messages.IgmpLeaveGroupMessage;
import com.tridium.eibnetIp.messages.IgmpMembershipReportMessage;
import com.tridium.eibnetIp.stack.BEibnetIpLinkLayer;
import com.tridium.eibnetIp.stack.KnxSearchResponseListener;
import com.tridium.eibnetIp.stack.LinkLayerSearchRequest;
import com.tridium.nre.util.IPAddressUtil;
import com.tridium.platBacnet.BBacnetEthernetPlatformService;
import com.tridium.platBacnet.BacnetEthernetAdapter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;
import java.util.logging.Level;

import javax.baja.job.BSimpleJob;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.ByteArrayUtil;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

public class BKnxDiscoverDevicesJob
    extends BSimpleJob
    implements KnxSearchResponseListener
{

  ////////////////////////////////////////////////////////////////
  // Property and Topics
  ////////////////////////////////////////////////////////////////
  
  public static final Property learnedDevices = newProperty(0, new BFolder(), null);
  public BFolder getLearnedDevices() { return (BFolder)get(learnedDevices); }
  public void setLearnedDevices(BFolder v) { set(learnedDevices, v, null); }

  /**
   * rcvSearchResponse fires this with the same BKnxDiscoveryDevice it has just added to
   * learnedDevices.
   */
  public static final Topic deviceLearned = newTopic(0, null);
  public void fireDeviceLearned(BValue event) { fire(deviceLearned, event, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BKnxDiscoverDevicesJob.class);

  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////

  private BEibnetIpNetwork network;
  /**
   * Cached from the network by the network constructor, and used for the local address and port,
   * the multicast transmit, and the adapter names matched in openAdapter.
   */
  private BEibnetIpLinkLayer linkLayer;
  /**
   * Set by sendIgmpMembershipReport and still referenced after the run, but its comm is cleaned up
   * on the exit paths that follow commStart.
   */
  private BacnetEthernetAdapter igmpAdapter;
  /**
   * Filled with six bytes by the adapter and used as the source MAC in both IGMP messages.
   */
  byte[] myMacAddress;
  

  /////////////////////////////////////////////////////////////////
  // Constructors
  /////////////////////////////////////////////////////////////////

  public BKnxDiscoverDevicesJob()
  {
  }

  /**
   * Only this constructor sets network and linkLayer, so a job built with the no-arg constructor
   * fails at the start of run().
   */
  public BKnxDiscoverDevicesJob(BEibnetIpNetwork net)
  {
    this.network = net;
    this.linkLayer = network.getLinkLayer();
  }
  
  ////////////////////////////////////////////////////////////////
  // Job api
  ////////////////////////////////////////////////////////////////
  
  public void run(Context cx) throws Exception
  {
    // The no-arg constructor leaves network null, and the job cannot reach the link layer without
    // it.
    if( network == null )
      throw new IllegalStateException("Must submit thru BEibnetIpNetwork.submitDeviceDiscoveryJob()");
    network.getLinkLayer().registerSearchResponseListener(this);
    // If the job was stopped before it got here, the listener is removed at once so no responses
    // are recorded for a dead job.
    if( !isAlive() ) { network.getLinkLayer().unregisterSearchResponseListener(this); return; }
    progress(50);
    

    try
    {
      sendIgmpMembershipReport();
    }
    catch(Exception e)
    {
      // The failure is recorded on the job, but execution continues so the listener is still
      // unregistered below.
      failed(e);
    }
    network.getLinkLayer().unregisterSearchResponseListener(this);
  }

  public void sendIgmpMembershipReport() throws Exception
  {
    logMessage("sendIgmpMembershipReport");
    // open adapter
    // find a working Bacnet adapter
    BBacnetEthernetPlatformService platformService = getBacnetPlatformService();
    // A null here means the service lookup failed; getBacnetPlatformService has already printed
    // the cause.
    if( platformService == null )
      throw new Exception("BACnet Ethernet platform service not available");
    // init() runs before openAdapter, which asks this same service for its adapter choices.
    platformService.init();
    try
    {
      igmpAdapter = openAdapter();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new Exception("unable to open adapter");
    }
    if( igmpAdapter == null )
      throw new Exception("unable to open adapter");
    // Communication must start before getAddress and sendPacket. Each early exit after this line
    // that is shown below calls commCleanup.
    igmpAdapter.commStart();
    myMacAddress = new byte[6];
    try
    {
      igmpAdapter.getAddress(myMacAddress);
    }
    catch(Exception e)
    {
      igmpAdapter.commCleanup();
      throw new Exception("unable to determine mac");
    }
    // The same local IP goes into the membership report and, later, the leave message.
    byte[] myIp = linkLayer.getLocalAddress().getAddress();
      // snd membership reports to ip .12
      IgmpMembershipReportMessage mrm = new IgmpMembershipReportMessage(myMacAddress, myIp);
      byte[] outBuffer = mrm.getBytes();
      // A null message buffer ends discovery quietly, with only a log line: no search request is
      // sent and no exception reaches run().
      if( outBuffer == null ) 
      {
        logMessage("null IgmpMembershipReport message - cannot proceed with device discovery");
        igmpAdapter.commCleanup();
        return;
      }
      try
      {
        igmpAdapter.sendPacket(outBuffer);
        logMessage("Packet Sent:" + ByteArrayUtil.toHexString(outBuffer));
      }
      catch(Exception e)
      {
        // A failed send is only logged, and the search request is still sent.
        logMessage("Error sending IGMP membership report packet:" + e);
      }
    progress(25);
    try
    {
      // send search request to .12
      InetAddress src = linkLayer.getLocalAddress();
    
      LinkLayerSearchRequest req = new LinkLayerSearchRequest(src, linkLayer.getLocalPort());
      logMessage("search req:" + ByteArrayUtil.toHexString(req.toBytes()));
      // Building the InetAddress from numeric bytes with getByAddress needs no name lookup. The
      // group and port are fixed constants.
      InetAddress destination = InetAddress.getByAddress(IPAddressUtil.numericStringToByteArray("224.0.23.12"));
      DatagramPacket packet = new DatagramPacket(req.toBytes(), req.length(), destination, 3671);
      linkLayer.transmit(packet);
    }
    catch(UnknownHostException e1)
    {
      // Address and I/O failures only print a stack trace, so the job still waits and sends the
      // leave message.
      e1.printStackTrace();
    }
    catch(IOException e2)
    {
      e2.printStackTrace();
    }
    
    // Responses arrive through rcvSearchResponse only during the fixed ten-second sleep that
    // follows. An interrupt ends the wait early and is ignored.
    progress(50);

    // wait for search responses
    try { Thread.sleep(10000L); }
    catch( InterruptedException e ) { /* ignore */ }

    // send group membership leave request to .12
    IgmpLeaveGroupMessage lgm = new IgmpLeaveGroupMessage(myMacAddress, myIp);
    outBuffer = lgm.getBytes();
    // If the leave message cannot be built, the adapter is still cleaned up before returning.
    if( outBuffer == null ) 
      {
      logMessage("null IgmpLeaveGroup message - cannot proceed with device discovery");
      igmpAdapter.commCleanup();
      return;
      }
    try
    {
      igmpAdapter.sendPacket(outBuffer);
      logMessage("Packet Sent:" + ByteArrayUtil.toHexString(outBuffer));
    }
    catch(Exception e)
    {
      logMessage("Cannot send IGMP leave group packet:" + e);
    }
    progress(75);
    igmpAdapter.commCleanup();
  }
  
  public BBacnetEthernetPlatformService getBacnetPlatformService()
  {
      try
      {
          // Any lookup failure is turned into null, and sendIgmpMembershipReport turns that null
          // into an exception.
          return (BBacnetEthernetPlatformService)(Object)Sys.getService(BBacnetEthernetPlatformService.TYPE);
      }
      catch (Exception e)
      {
          e.printStackTrace();
          return null;
      }
    }


  
  ////////////////////////////////////////////////////////////////
  // KnxSearchResponseListener api
  ////////////////////////////////////////////////////////////////
  
  @Override
  public void rcvSearchResponse(byte[] rsp) throws IOException
  {
    // Called for each search response while the job is registered. The three blocks are read in
    // wire order: HPAI, then the hardware DIB, then the supported-services DIB.
    logMessage("rcvSearchResponse");

    EibnetIpInputStream in = EibnetIpInputStream.make(rsp);
    
    BKnxDiscoveryDevice disc = new BKnxDiscoveryDevice();
    logMessage("reading HPAI");
    // The control endpoint's address is copied into ipAddress, and the MAC and friendly name are
    // copied out of the hardware DIB, so these fields can be read without opening the nested
    // structs.
    disc.setControlEndpoint(in.readHpai());
    disc.setIpAddress(disc.getControlEndpoint().getAddress());
    logMessage("reading hw DIB");
    BDeviceHardwareDib knxHardwareDib = in.readHardwareDib();
    disc.setDeviceHardware(knxHardwareDib);
    disc.setMacAddress(knxHardwareDib.getMacAddress());
    disc.setFriendlyName(knxHardwareDib.getFriendlyName());
    logMessage("reading services DIB");
    BSupportedServices knxServices = in.readServices();
    disc.setSupportedServices(knxServices);

    // Any IOException from the three reads is thrown before this line, so a malformed response
    // adds nothing to the folder and fires no event.
    getLearnedDevices().add(null, disc);

    logMessage("fireDeviceLearned");
    fireDeviceLearned(disc);
  }

  ////////////////////////////////////////////////////////////////
  // private methods
  ////////////////////////////////////////////////////////////////

  private void logMessage(String message)
  {
    log().message(message);
    if (network != null)
    {
      // Locking on the logger keeps concurrent calls from interleaving their level changes. The
      // level is forced to INFO for this one call so the line is emitted even when the configured
      // level is higher, and then the previous level is restored.
      synchronized (network.getLogger())
      {
        Level severity = network.getLogger().getLevel();
        network.getLogger().setLevel(Level.INFO);
        network.getLogger().info("Discover Devices Job:" + message);
        network.getLogger().setLevel(severity);
      }
    }
  }


  /**
   * Picks the platform adapter that matches the link layer's IP adapter, either by its name ending
   * with the unescaped adapter-id tag or by the IP adapter description starting with the platform
   * adapter's description. Every entry is checked, so the last match wins. For example, a name
   * "x-eth0" matches an id tag "eth0". With no match it returns null.
   */
  BacnetEthernetAdapter openAdapter() throws Exception
    {
      String ipAdapterName = SlotPath.unescape(linkLayer.getLocalAdapterId().getTag());
      String ipAdapterDescription = SlotPath.unescape(linkLayer.getLocalAdapter().getTag());
      Vector<String> adapterTitles = new Vector<String>();
      Vector<String> adapterDescriptions = new Vector<String>();
      Vector<String> adapterNames = new Vector<String>();
      BacnetEthernetAdapter adapter = null;
      String matchedName = null;
      
      getBacnetPlatformService().getAdapterChoices(adapterTitles, adapterDescriptions, adapterNames);
      for (int i=0; i<adapterNames.size(); i++)
      {
        String adapterTitle = adapterTitles.elementAt(i);
        String adapterDescription = adapterDescriptions.elementAt(i);
        String adapterName = adapterNames.elementAt(i);

        if (adapterName.endsWith(ipAdapterName))
          matchedName = adapterNames.elementAt(i);
        else if(ipAdapterDescription.startsWith(adapterDescription))
          matchedName = adapterNames.elementAt(i);
        
      }
      if (matchedName != null)
        adapter = getBacnetPlatformService().openAdapter(matchedName);
      return adapter;
    }
  
}
