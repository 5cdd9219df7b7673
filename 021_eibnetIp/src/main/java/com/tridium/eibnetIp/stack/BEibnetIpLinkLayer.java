/*
 * Runs the IP side of a KNX-style tunnelling link over a single UDP socket, both sending requests
 * to configured devices and receiving and dispatching their replies. setTcpIpAdapter fills three
 * parallel enums (description, adapter id, IP) from the platform TCP/IP service, all sharing the
 * same ordinals, and a change to the description enum restarts the link. linkStart resolves the
 * local address, binds the socket to the first free port in the configured range and starts a
 * receiver thread. The receiver loops while the static alive flag is set and posts each datagram
 * to the packet worker. processPacket checks the header, finds the sending device by address hash
 * and routes core and tunnel services to the device, the tunnel layer or search listeners.
 * Outgoing tunnel requests pass through transmit, which holds a lock and spaces messages by the
 * network's inter-message delay.
 */
package com.tridium.eibnetIp.stack;

import com.tridium.eibnetIp.BEibnetIpDevice;
import com.tridium.eibnetIp.BEibnetIpNetwork;
import com.tridium.eibnetIp.EibnetConst;
import com.tridium.eibnetIp.datatypes.BDeviceHardwareDib;
import com.tridium.eibnetIp.datatypes.BEibnetIpHpai;
import com.tridium.eibnetIp.datatypes.BSupportedServices;
import com.tridium.eibnetIp.datatypes.ConnectionHeader;
import com.tridium.eibnetIp.enums.BEibnetIpConnectionTypeEnum;
import com.tridium.eibnetIp.messages.EibnetIpInputStream;
import com.tridium.eibnetIp.messages.LDataReq;
import com.tridium.eibnetIp.util.BEibnetWorker;
import com.tridium.eibnetIp.util.EibUtil;
import com.tridium.nre.util.IPAddressUtil;
import com.tridium.platform.tcpip.BTcpIpAdapterSettings;
import com.tridium.platform.tcpip.BTcpIpHostSettings;
import com.tridium.platform.tcpip.BTcpIpPlatformService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.ByteArrayUtil;
import javax.baja.nre.util.IntHashMap;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Action;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BVector;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * EibnetIP Link layer for the eibnetIp stack.
 */
public class BEibnetIpLinkLayer
        extends BComponent
        implements EibnetConst
{

    /**
     * Lexicon that supplies the "none" label used below and the localized error texts loaded into
     * connectErrors.
     */
    private static Lexicon lex = Lexicon.make("eibnetIp");
    /**
     * Label used as the tag for ordinal -1 in all three adapter enums, so -1 always shows as "no
     * adapter".
     */
    private static String NONE = lex.getText("ip.adapter.none");
    private static String[] noAdapterArray = {NONE};
    private static String[] noAdapterIdArray = {NONE};
    private static String[] noAdapterIpArray = {NONE};
    /**
     * Ordinal -1 means no adapter is selected; linkStart returns without binding while
     * localAdapter has this ordinal.
     */
    private static int[] noneOrdinals = {-1};

    ////////////////////////////////////////////////////////////////
    // Properties
    ////////////////////////////////////////////////////////////////

    /**
     * Property for slot "localAdapter".
     * List of available TCPIP adapters.
     */
    public static final Property localAdapter =
            newProperty(64, BDynamicEnum.make(-1, BEnumRange.make(noneOrdinals, noAdapterArray)),
                    null);

    /**
     * Get the list of available TCPIP adapters.
     */
    public BEnum getLocalAdapter()
    {
        // The description enum the user picks from; changed() copies its ordinal into
        // localAdapterId and localIpAddress so all three always point at the same adapter.
        return (BEnum) get(localAdapter);
    }

    /**
     * Set the list of available TCPIP adapters.
     */
    public void setLocalAdapter(BEnum v)
    {
        set(localAdapter, v, null);
    }

    /**
     * Property for slot "localAdapterId".
     * List of available TCPIP adapter Ids.
     */
    public static final Property localAdapterId =
            newProperty(65, BDynamicEnum.make(-1, BEnumRange.make(noneOrdinals, noAdapterIdArray)),
                    null);

    /**
     * Get the list of available TCPIP adapter Ids.
     */
    public BEnum getLocalAdapterId()
    {
        // Its tag holds the SlotPath-escaped adapter id; getTcpIpAdapter unescapes the tag and
        // compares it with the raw ids from the platform service.
        return (BEnum) get(localAdapterId);
    }

    /**
     * Set the list of available TCPIP adapter Ids.
     */
    public void setLocalAdapterId(BEnum v)
    {
        set(localAdapterId, v, null);
    }

    /**
     * Property for slot "localIpAddress".
     * List of available TCPIP adapter IP addresses.
     */
    public static final Property localIpAddress =
            newProperty(65, BDynamicEnum.make(-1, BEnumRange.make(noneOrdinals, noAdapterIpArray)),
                    null);

    /**
     * Get the list of available TCPIP adapter IP addresses.
     */
    public BEnum getLocalIpAddress()
    {
        // Tags here are escaped IP strings and may carry "$20" suffixes added to tell duplicates
        // apart, so updateLocalAddress reads the IP from the adapter settings rather than from
        // this tag.
        return (BEnum) get(localIpAddress);
    }

    /**
     * Set the list of available TCPIP adapter IP addresses.
     */
    public void setLocalIpAddress(BEnum v)
    {
        set(localIpAddress, v, null);
    }

    /**
     * Property for slot "localPortMin".
     * Starting port number to try if default port not available.
     */
    public static final Property localPortMin =
            newProperty(0, 3500, BFacets.makeInt(null, 0, Integer.MAX_VALUE, 10));

    /**
     * Slot for the 'localPortMin' property.
     * Starting port number to try if default port not available.
     *
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#getLocalPortMin
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#setLocalPortMin
     */
    public int getLocalPortMin()
    {
        // First port createSockets tries, inclusive; the scan goes upward from here one port at a
        // time.
        return getInt(localPortMin);
    }

    /**
     * Slot for the 'localPortMin' property.
     * Starting port number to try if default port not available.
     *
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#getLocalPortMin
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#localPortMin
     */
    public void setLocalPortMin(int v)
    {
        setInt(localPortMin, v, null);
    }

    /**
     * Property for slot "localPortMax".
     * Maximum port number to try if other ports are not available.
     */
    public static final Property localPortMax =
            newProperty(0, 4000, BFacets.makeInt(null, 0, Integer.MAX_VALUE, 10));

    /**
     * Slot for the 'localPortMax' property.
     * Maximum port number to try if other ports are not available.
     *
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#getLocalPortMax
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#setLocalPortMax
     */
    public int getLocalPortMax()
    {
        // Last port createSockets tries, inclusive, because its loop runs while the port is below
        // this value plus one; if this is smaller than localPortMin no port is tried and
        // createSockets throws.
        return getInt(localPortMax);
    }

    /**
     * Slot for the 'localPortMax' property.
     * Maximum port number to try if other ports are not available.
     *
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#getLocalPortMax
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#localPortMax
     */
    public void setLocalPortMax(int v)
    {
        setInt(localPortMax, v, null);
    }

    /**
     * Property for slot "localPort".
     * Local port currently in use.
     */
    public static final Property localPort =
            newProperty(3, 3500, BFacets.makeInt(null, 0, Integer.MAX_VALUE, 10));

    /**
     * Slot for the 'localPort' property.
     * Local port currently in use.
     *
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#getLocalPort
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#setLocalPort
     */
    public int getLocalPort()
    {
        // Written by createSockets with the port that was actually bound; it can differ from
        // localPortMin when lower ports were busy.
        return getInt(localPort);
    }

    /**
     * Slot for the 'localPort' property.
     * Local port currently in use.
     *
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#getLocalPort
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#localPort
     */
    public void setLocalPort(int v)
    {
        setInt(localPort, v, null);
    }

    /**
     * Property for slot "adapterDebug".
     * If true the TCPIP adapters are printed to the console whenever the adapter list is refreshed.
     */
    public static final Property adapterDebug =
            newProperty(0, false, null);

    /**
     * Slot for the 'adapterDebug' property.
     * If true the TCPIP adapters are printed to the console whenever the adapter list is refreshed.
     *
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#getAdapterDebug
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#setAdapterDebug
     */
    public boolean getAdapterDebug()
    {
        // Read once for each adapter during setTcpIpAdapter; when true, each adapter's settings go
        // to standard output through dumpAdapter, including disabled ones.
        return getBoolean(adapterDebug);
    }

    /**
     * Slot for the 'adapterDebug' property.
     * If true the TCPIP adapters are printed to the console whenever the adapter list is refreshed.
     *
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#getAdapterDebug
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#adapterDebug
     */
    public void setAdapterDebug(boolean v)
    {
        setBoolean(adapterDebug, v, null);
    }

    /**
     * Property for slot "packetWorker".
     * Worker that processes received packets.
     */
    public static final Property packetWorker =
            newProperty(4, new BEibnetWorker("EibPktRx"), null);

    /**
     * Get the worker that processes received packets.
     */
    public BEibnetWorker getPacketWorker()
    {
        // Holds the queue that BEibnetIpDatagramTodo tasks are posted to, so parsing and device
        // handling run off the receiver thread and a slow handler does not stop socket reads.
        return (BEibnetWorker) get(packetWorker);
    }

    /**
     * Set the worker that processes received packets.
     */
    public void setPacketWorker(BEibnetWorker v)
    {
        set(packetWorker, v, null);
    }

    /**
     * Property for slot "tunnelTrace".
     * Show trace of messages going to/from a tunnel connection.
     */
    public static final Property tunnelTrace =
            newProperty(0, true, null);

    /**
     * Slot for the 'tunnelTrace' property.
     * Show trace of messages going to/from a tunnel connection.
     *
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#getTunnelTrace
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#setTunnelTrace
     */
    public boolean getTunnelTrace()
    {
        // Gates the fine-level logs of tunnel traffic and hex dumps in sendAck, transmit,
        // processPacket, processEibnetIpTunnel and the CONNECTIONSTATE_RESPONSE path; the messages
        // still appear only when the logger itself is at FINE.
        return getBoolean(tunnelTrace);
    }

    /**
     * Slot for the 'tunnelTrace' property.
     * Show trace of messages going to/from a tunnel connection.
     *
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#getTunnelTrace
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#tunnelTrace
     */
    public void setTunnelTrace(boolean v)
    {
        setBoolean(tunnelTrace, v, null);
    }

    /**
     * Property for slot "telegramTrace".
     * Show tx and rx cemi telegrams
     */
    public static final Property telegramTrace =
            newProperty(0, true, null);

    /**
     * Slot for the 'telegramTrace' property.
     * Show tx and rx cemi telegrams
     *
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#getTelegramTrace
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#setTelegramTrace
     */
    public boolean getTelegramTrace()
    {
        // Only sendTunnelRequest reads this, to log each outgoing cEMI frame; incoming frames are
        // not logged against this flag here.
        return getBoolean(telegramTrace);
    }

    /**
     * Slot for the 'telegramTrace' property.
     * Show tx and rx cemi telegrams
     *
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#getTelegramTrace
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#telegramTrace
     */
    public void setTelegramTrace(boolean v)
    {
        setBoolean(telegramTrace, v, null);
    }

    ////////////////////////////////////////////////////////////////
    // Actions
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the 'refreshAdapterList' action.
     *
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#refreshAdapterList()
     */
    public static final Action refreshAdapterList = newAction(0, null);

    /**
     * Invoke the 'refreshAdapterList' action.
     *
     * @see com.tridium.eibnetIp.stack.BEibnetIpLinkLayer#refreshAdapterList
     */
    public void refreshAdapterList()
    {
        // The action runs doRefreshAdapterList, which rebuilds the adapter enums from the platform
        // service.
        invoke(refreshAdapterList, null, null);
    }

    ////////////////////////////////////////////////////////////////
    // Type
    ////////////////////////////////////////////////////////////////

    /**
     * @return the Type
     */
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BEibnetIpLinkLayer.class);

    /**
     * Task that carries one received datagram to processPacket on the packet worker; any exception
     * is caught and logged here rather than thrown to the worker.
     */
    class BEibnetIpDatagramTodo
            implements Runnable
    {
        BEibnetIpDatagramTodo(DatagramPacket p)
        {
            packet = p;
        }

        public void run()
        {
            try
            {
                // Guards against a task built with a null packet; such a task does nothing.
                if (packet != null)
                {
                    processPacket(packet);
                }
            }
            catch (Exception e)
            {
                log.log(Level.SEVERE, "Error processing Eibnet/IP packet", e);
            }
        }

        /**
         * Each task owns its packet outright, since the receiver allocates a new buffer for every
         * receive and later reads never overwrite queued data.
         */
        DatagramPacket packet;
    }

    /**
     * Called from the receiver thread for each datagram; it only queues the packet and returns at
     * once so the thread can go back to reading.
     */
    public void receiveDatagramPacket(DatagramPacket p)
    {
        getPacketWorker().post(new BEibnetIpDatagramTodo(p));
    }

    /**
     * Both steps are posted to the network's async queue instead of running inline; linkStart
     * reads the localAdapter ordinal when it runs and does nothing if that is still -1.
     */
    public void started()
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                setTcpIpAdapter();
            }
        };
        BEibnetIpNetwork.eibnet().postAsync(runnable);

        Runnable runnable2 = new Runnable()
        {
            public void run()
            {
                linkStart();
            }
        };
        BEibnetIpNetwork.eibnet().postAsync(runnable2);
    }

    /**
     * Stops the link first, so the socket is closed and the receiver ends, and then drops the
     * address cache used by lookupInetAddr.
     */
    public void stopped()
    {
        linkStop();
        inetAddressTable = null;
    }

    /**
     * Only a localAdapter change is acted on. Its ordinal is copied into the id and IP enums,
     * keeping their current ranges, and the link is then restarted on the new adapter. For
     * example, picking ordinal 1 sets both other enums to ordinal 1, so the id tag now names that
     * adapter; linkStop closes the old socket, updateLocalAddress reads the new IP, and linkStart
     * binds again.
     */
    public void changed(Property p, Context cx)
    {
        super.changed(p, cx);
        if (p.equals(localAdapter))
        {
            // Changes made while the component is not running, such as during loading, leave the
            // link alone; started() sets up the link later.
            if (!isRunning())
            {
                return;
            }
            int ordinal = getLocalAdapter().getOrdinal();
            BEnum adapterId = getLocalAdapterId();
            BEnumRange adapterIdRange = adapterId.getRange();
            setLocalAdapterId(BDynamicEnum.make(ordinal, adapterIdRange));
            BEnum adapterIpAddress = getLocalIpAddress();
            BEnumRange adapterIpAddressRange = adapterIpAddress.getRange();
            setLocalIpAddress(BDynamicEnum.make(ordinal, adapterIpAddressRange));
            linkStop();
            updateLocalAddress();
            // Choosing the "none" entry (ordinal -1) leaves the link stopped.
            if (ordinal != -1)
            {
                linkStart();
            }
        }
    }

    /**
     * Restricts placement to a network, which getNetwork relies on for its cast.
     */
    public final boolean isParentLegal(BComponent parent)
    {
        return parent instanceof BEibnetIpNetwork;
    }

    protected BEibnetIpNetwork getNetwork()
    {
        // Safe to cast because isParentLegal admits only this parent type.
        return (BEibnetIpNetwork) getParent();
    }

    public void doRefreshAdapterList()
    {
        setTcpIpAdapter();
    }

    /**
     * Rebuilds the three adapter enums from the platform TCP/IP settings. Only adapters that are
     * enabled and have a non-empty IP are listed, at ordinals 0, 1, 2 in the order found, after
     * the NONE entry at -1. For example, two listed adapters both described "LAN" give description
     * tags NONE, LAN, LAN$20 with ordinals -1, 0, 1. The old selection is found again by adapter
     * id, not by ordinal, because ordinals can shift when adapters appear or go away.
     */
    private void setTcpIpAdapter()
    {
        try
        {
            // The id tag is saved before the enums are replaced, so the adapter that was selected
            // can be found in the new list.
            String currentTag = getLocalAdapterId().getTag();
            int currentOrdinal = getLocalAdapterId().getOrdinal();
            System.out.println("localAdapterId:currentTag=" + currentTag + ", currentOrdinal=" + currentOrdinal);
            // The service is leased before its settings are read so that the adapter data is
            // loaded.
            BTcpIpPlatformService svc = (BTcpIpPlatformService) (Sys.getService(BTcpIpPlatformService.TYPE));
            svc.lease();
            BTcpIpHostSettings hostSettings = svc.getSettings();
            Array<Integer> adapterOrdinalsArray = new Array<Integer>(Integer.class);
            // Every list starts with the NONE entry, which keeps the four lists index-aligned, so
            // entry i in each describes the same adapter.
            adapterOrdinalsArray.add(-1);
            Array<String> adapterDescriptionArray = new Array<String>(String.class);
            adapterDescriptionArray.add(NONE);
            Array<String> adapterIDArray = new Array<String>(String.class);
            adapterIDArray.add(NONE);
            Array<String> adapterIPArray = new Array<String>(String.class);
            adapterIPArray.add(NONE);

            boolean currentFound = false;

            int count = 0;
            SlotCursor<Property> c = hostSettings.getAdapters().getProperties();
            while (c.next(BTcpIpAdapterSettings.class))
            {
                BTcpIpAdapterSettings as = (BTcpIpAdapterSettings) c.get();
                if (getAdapterDebug())
                {
                    dumpAdapter(as);
                }
                // Skipped adapters do not advance count, so an adapter's ordinal is its place
                // among the listed adapters, not among all adapters.
                if (as.getIsAdapterEnabled() && !as.getIpAddress().equals(""))
                {
                    String desc = SlotPath.escape(as.getDescription());
                    String ip = SlotPath.escape(as.getIpAddress());
                    String id = SlotPath.escape(as.getAdapterId());
                    // The comparison uses the escaped id because enum tags are stored escaped.
                    if (currentTag.equals(id))
                    {
                        currentFound = true;
                        // count is the ordinal this adapter receives at the add below, before it
                        // is incremented.
                        currentOrdinal = count;
                    }
                    // make duplicate descriptions and addresses unique
                    for (int i = 0; i < adapterDescriptionArray.size(); i++)
                    {
                        String adastr = adapterDescriptionArray.get(i);
                        if (adastr.equals(desc))
                        {
                            desc = desc + "$20";
                        }
                    }
                    // The same suffixing is done for IP tags, so two adapters with the same
                    // address still get distinct IP tags.
                    for (int i = 0; i < adapterIPArray.size(); i++)
                    {
                        String ipstr = adapterIPArray.get(i);
                        if (ipstr.equals(ip))
                        {
                            ip = ip + "$20";
                        }
                    }

                    // Post-increment: this adapter gets the current count as its ordinal and the
                    // next listed adapter gets one more.
                    adapterOrdinalsArray.add(count++);
                    adapterDescriptionArray.add(desc);
                    adapterIPArray.add(ip);
                    adapterIDArray.add(id);
                }
            }


            // convert the collected lists to arrays
            Integer[] iOrds = adapterOrdinalsArray.trim();
            String[] descTags = adapterDescriptionArray.trim();
            String[] ipTags = adapterIPArray.trim();
            String[] idTags = adapterIDArray.trim();

            // The boxed ordinals are copied into an int array, the form BEnumRange.make takes
            // here; one ordinal array is shared by all three ranges, which keeps them in step.
            int ords[] = new int[iOrds.length];
            for (int i = 0; i < iOrds.length; i++)
            {
                ords[i] = iOrds[i];
            }
            BEnumRange descRange = BEnumRange.make(ords, descTags);
            BEnumRange ipRange = BEnumRange.make(ords, ipTags);
            BEnumRange idRange = BEnumRange.make(ords, idTags);

            BDynamicEnum descriptions;
            BDynamicEnum ips;
            BDynamicEnum ids;

            // Keep the previous selection if still available, else preselect the only adapter found
            if (currentFound)
            {
                // The previous adapter is still listed, so it stays selected under its new
                // ordinal.
                descriptions = BDynamicEnum.make(currentOrdinal, descRange);
                ips = BDynamicEnum.make(currentOrdinal, ipRange);
                ids = BDynamicEnum.make(currentOrdinal, idRange);
            }
            else if (ords.length == 2)
            {
                // A length of 2 means NONE plus exactly one adapter; that adapter, at ords[1]
                // which is 0, is chosen automatically.
                descriptions = BDynamicEnum.make(ords[1], descRange);
                ips = BDynamicEnum.make(ords[1], ipRange);
                ids = BDynamicEnum.make(ords[1], idRange);
            }
            else
            {
                // With no match and zero or several adapters, the selection falls back to NONE
                // (ordinal -1), which leaves the link stopped until the user picks one.
                descriptions = BDynamicEnum.make(ords[0], descRange);
                ips = BDynamicEnum.make(ords[0], ipRange);
                ids = BDynamicEnum.make(ords[0], idRange);
            }

            // The id and IP enums are set before localAdapter, so when changed() reacts to
            // localAdapter and copies its ordinal, the other two already hold the new ranges.
            setLocalAdapterId(ids);
            setLocalIpAddress(ips);
            setLocalAdapter(descriptions);

        }
        catch (ActionInvokeException e)
        {
            // Action failures are printed with their cause and rethrown to the caller; other
            // exception types are not caught here.
            e.printStackTrace();
            Throwable cause = e.getCause();
            if (cause != null)
            {
                cause.printStackTrace();
            }
            throw e;
        }

    }

    /**
     * Binds the single UDP socket, used for both control and data traffic, to myIp on the first
     * free port from localPortMin to localPortMax. Any earlier socket is closed first. Callers
     * must have set myIp and tunnelRx, as linkStart does, because the new socket is handed to the
     * receiver. It is synchronized with linkStart and linkStop so the socket is not replaced while
     * being started or stopped.
     */
    public synchronized void createSockets()
            throws SocketException
    {
        // Reset so that if every port fails, tunnelPort stays -1 and the check after the loop
        // throws.
        tunnelPort = -1;
        log.info("createSockets");
        if (tunnelSocket != null)
        {
            tunnelSocket.close();
            tunnelSocket = null;
        }

        for (int i = getLocalPortMin(); i < (getLocalPortMax() + 1); i++)
        {
            log.info("checking if port " + i + " is available");
            try
            {
                tunnelSocket = new DatagramSocket(i, myIp);
                // The one-second timeout makes receive return about once a second, so the receiver
                // loop checks alive again instead of blocking forever.
                tunnelSocket.setSoTimeout(1000); // 1 second timeout
                tunnelRx.setSocket(tunnelSocket);
                // tunnelPort is what the outgoing requests report as this end's port, so it must
                // match the bound socket.
                tunnelPort = i;
                setLocalPort(i);
                break;
            }
            catch (SocketException e)
            {
                // A bind failure on this port, for example because another socket holds it, is
                // logged and the next port is tried.
                log.log(Level.SEVERE, "unable to create controlEnpoint " + i, e);
                continue;
            }
        }
        log.info("using port " + tunnelPort);
        // No port in the range could be bound; linkStart and the receiver treat this exception as
        // a bad socket.
        if (tunnelPort == -1)
        {
            throw new SocketException("unable to find available port");
        }
    }

    /**
     * Asks a device to open a tunnel, giving myIp and tunnelPort for both the control and the data
     * endpoint, since one socket serves both. The request goes to the device's configured IP on
     * fixed port 3671. The reply is handled as CONNECT_RESPONSE in processEibnetIpCore. Nothing is
     * sent while the link is not alive, and send errors are printed rather than thrown, so the
     * caller learns the result only through that reply.
     */
    public void sendConnectRequest(BEibnetIpDevice device)
    {
        if (!alive)
        {
            return;
        }
        try
        {
            InetAddress addr = myIp;
            LinkLayerRequest req = new LinkLayerConnectRequest(addr, tunnelPort, tunnelPort);
            // The device IP is parsed as a numeric string into bytes, so no name lookup takes
            // place.
            InetAddress destination = InetAddress.getByAddress(
                    IPAddressUtil.numericStringToByteArray(device.getIpAddress()));

            DatagramPacket packet = new DatagramPacket(req.toBytes(), req.length(), destination, 3671);
            log.fine("tx CONNECT_REQUEST to " + device.getIpAddress());
            tunnelSocket.send(packet);
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();

        }
        catch (NullPointerException e)
        {
            // A null device shows up here as a NullPointerException; a null socket, as before
            // linkStart binds one, lands here too.
            if (device == null)
            {
                log.severe("device is null");
            }
            e.printStackTrace();
        }
    }

    /**
     * Polls whether the device still holds the current channel; the CONNECTIONSTATE_RESPONSE case
     * updates the connected flag. A host error is turned into an IOException and send errors
     * propagate to the caller.
     */
    public void sendConnectionStateRequest(BEibnetIpDevice device)
            throws IOException
    {
        try
        {
            InetAddress addr = myIp;
            // The request carries the channel id stored from the last successful CONNECT_RESPONSE.
            LinkLayerRequest req = new LinkLayerConnectionStateRequest(addr, tunnelPort,
                    device.getConnection().getChannelId());

            InetAddress destination = device.getDeviceIpAddress();
            DatagramPacket packet = new DatagramPacket(req.toBytes(), req.length(), destination, 3671);

            tunnelSocket.send(packet);
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            throw new IOException("unknown host");
        }
    }

    /**
     * Asks a device to describe itself; the DESCRIPTION_RESPONSE case stores its hardware and
     * service info and copies its friendly name and MAC address onto the device.
     */
    public void sendDescriptionRequest(BEibnetIpDevice device)
            throws IOException
    {


        try
        {
            InetAddress addr = myIp;
            LinkLayerRequest req = new LinkLayerDescriptionRequest(addr, tunnelPort);
            InetAddress destination = InetAddress.getByAddress(
                    IPAddressUtil.numericStringToByteArray(device.getIpAddress()));

            DatagramPacket packet = new DatagramPacket(req.toBytes(), req.length(), destination, 3671);
            log.fine("tx DESCRIPTION_REQUEST to " + device.getIpAddress());
            tunnelSocket.send(packet);
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            throw new IOException("unknown host");
        }


    }

    /**
     * Asks the device to close the given channel; the DISCONNECT_RESPONSE case marks the device
     * disconnected.
     */
    public void sendDisconnectRequest(BEibnetIpDevice device, int channel)
            throws IOException
    {
        try
        {
            LinkLayerRequest req = new LinkLayerDisconnectRequest(myIp, tunnelPort, channel);
            InetAddress destination = InetAddress.getByAddress(
                    IPAddressUtil.numericStringToByteArray(device.getIpAddress()));

            DatagramPacket packet = new DatagramPacket(req.toBytes(), req.length(), destination, 3671);
            log.fine("tx DISCONNECT_REQUEST to " + device.getIpAddress());
            tunnelSocket.send(packet);
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            throw new IOException("unknown host");
        }
    }

    /**
     * Acknowledges a tunnelling request the device sent, echoing its sequence counter with status
     * 0. It goes to the device's IP but on the data endpoint port from CONNECT_RESPONSE, not 3671.
     * It is sent straight on the socket, bypassing transmit's lock and pacing, so an ack is not
     * held up behind queued requests.
     */
    public void sendAck(BEibnetIpDevice device, int counter)
            throws IOException
    {
        try
        {
            TunnelAck req = new TunnelAck(device.getConnection().getChannelId(), counter, 0);
            InetAddress destination = InetAddress.getByAddress(
                    IPAddressUtil.numericStringToByteArray(device.getIpAddress()));

            DatagramPacket packet = new DatagramPacket(req.toBytes(), req.length(), destination,
                    device.getDataEndpoint().getPort());
            if (getTunnelTrace())
            {
                log.fine("tx TUNNELLING_ACK to " + device.getIpAddress() + " seq=" + counter);
                log.fine("tx packet " + ByteArrayUtil.toHexString(packet.getData()) + " to " +
                        packet.getAddress().getHostAddress());
            }
            tunnelSocket.send(packet);
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            throw new IOException("unknown host");
        }
    }

    /**
     * Sends one cEMI frame over an open tunnel. The device must be connected, or an IOException is
     * thrown before anything is built. The frame is wrapped with the current channel and the
     * caller's send counter; the device's TUNNELLING_ACK comes back as subcode 33 and is passed to
     * the tunnel layer.
     */
    public void sendTunnelRequest(BEibnetIpDevice device, LDataReq cemi, int sendCounter)
            throws IOException
    {
        if (!device.isConnected())
        {
            throw new IOException("tunnel not connected");
        }


        try
        {
            // patch in the individual address of the connection
            cemi.getSource().setAddress(device.getConnection().getIndividualAddress().getAddress());
            cemi.toBytes();
            if (getTelegramTrace())
            {
                log.fine("tx " + cemi.toString());
            }
            TunnelRequest tunreq = new TunnelRequest(device.getConnection().getChannelId(), sendCounter, cemi);
            // The destination is the data endpoint host and port from CONNECT_RESPONSE, which can
            // differ from the device's configured IP.
            InetAddress destination = InetAddress.getByAddress(
                    IPAddressUtil.numericStringToByteArray(device.getDataEndpoint().getAddress()));
            int port = device.getDataEndpoint().getPort();
            DatagramPacket packet = new DatagramPacket(tunreq.toBytes(), tunreq.length(), destination, port);
            if (getTunnelTrace())
            {
                log.fine("tx TUNNELLING_REQUEST to " + device.getIpAddress());
            }
            // Sent through transmit so it is paced and serialized with other outgoing tunnel
            // requests.
            transmit(packet);
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            throw new IOException("unknown host");
        }


    }

    /**
     * data and control socket receiver
     */
    final class SocketReceiver
            implements Runnable
    {
        /**
         * Set by createSockets through setSocket each time the socket is rebuilt, so the loop
         * always reads the current socket.
         */
        DatagramSocket socket;

        /**
         * Reads datagrams until alive is cleared. When goodSocket is false it first tries to
         * rebuild the socket; on failure the loop tries again straight away while alive. Read
         * timeouts, which the socket raises every second, arrive as InterruptedIOException and are
         * ignored so the loop re-checks alive. Each packet is queued for the worker.
         */
        public final void run()
        {
            while (alive)
            {
                // If bad socket condition detected, attempt to re-create
                if (!goodSocket)
                {
                    try
                    {
                        createSockets();
                        // After a rebuild the loop waits one second and then starts reading on the
                        // new socket.
                        goodSocket = true;
                        Thread.sleep(1000);
                        continue;
                    }
                    catch (IOException e)
                    {
                        continue;
                    }
                    catch (InterruptedException e1)
                    {
                        // linkStop interrupts this thread; an interrupt during the wait ends the
                        // loop.
                        alive = false;
                        continue;
                    }
                }

                try
                {
                    // A new buffer per receive so packets still queued on the worker keep their
                    // own data; datagrams longer than PACKET_LENGTH are cut to that size by the
                    // socket.
                    byte[] packBuf = new byte[PACKET_LENGTH];
                    DatagramPacket incomingPacket = new DatagramPacket(packBuf, PACKET_LENGTH);
                    socket.receive(incomingPacket);
                    // process the packet in a separate thread
                    receiveDatagramPacket(incomingPacket);
                }

                catch (NullPointerException e)
                {
                    // A null socket ends the thread for good, since nothing restarts the loop
                    // after the break.
                    if (socket == null)
                    {
                        log.severe("DatagramSocket is null");
                    }
                    e.printStackTrace();
                    break;
                }
                catch (InterruptedIOException e)
                {
                }
                catch (SocketException e)
                {
                    e.printStackTrace();
                    // Closing the socket in linkStop raises this after alive is already false, so
                    // no rebuild is tried; while still alive, the socket is marked bad and rebuilt
                    // on the next pass.
                    if (alive)
                    {
                        goodSocket = false;
                    }
                }
                catch (IOException e)
                {
                    // Other read errors are logged and the loop keeps reading on the same socket.
                    e.printStackTrace();
                    log.log(Level.SEVERE, "Error receiving Eibnet/IP packet!", e);
                }
                catch (Throwable t)
                {
                    // Any other failure is logged and the loop goes on, so one bad datagram does
                    // not end the thread.
                    log.log(Level.SEVERE, "Unknown exception in IP Link Layer:", t);
                }

            }
        }

        public DatagramSocket getSocket()
        {
            return socket;
        }

        public void setSocket(DatagramSocket newSocket)
        {
            socket = newSocket;
        }

    }

    /**
     * Finds the platform adapter whose id equals the unescaped tag of localAdapterId; returns null
     * when none matches, which includes the NONE selection.
     */
    private BTcpIpAdapterSettings getTcpIpAdapter()
    {
        String myAdapterId = SlotPath.unescape(getLocalAdapterId().getTag());
        BTcpIpPlatformService svc = (BTcpIpPlatformService) (Sys.getService(BTcpIpPlatformService.TYPE));
        svc.lease();
        BTcpIpHostSettings hostSettings = svc.getSettings();
        SlotCursor<Property> c = hostSettings.getAdapters().getProperties();
        while (c.next(BTcpIpAdapterSettings.class))
        {
            BTcpIpAdapterSettings adapterSettings = (BTcpIpAdapterSettings) c.get();
            if (myAdapterId.equals(adapterSettings.getAdapterId()))
            {
                return adapterSettings;
            }
        }
        return null;
    }

    /**
     * Sets myIp from the selected adapter's IP. Nothing happens when the component is not running
     * or no adapter matches, so myIp keeps its old value, which is null after linkStop. Parse
     * errors are logged, not thrown.
     */
    private void updateLocalAddress()
    {
        if (!isRunning()) return;
        try
        {
            BTcpIpAdapterSettings adapter = getTcpIpAdapter();
            if (adapter == null)
            {
                return;
            }
            // getByAddress builds the address from raw bytes without a name lookup.
            myIp = InetAddress.getByAddress(IPAddressUtil.numericStringToByteArray(adapter.getIpAddress()));
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, "Invalid Eibnet/IP Link layer configuration!", e);
        }

    }

    /**
     * Fills myIp on demand, so it can still return null when no adapter is selected or the
     * component is not running.
     */
    public InetAddress getLocalAddress()
    {
        if (myIp == null)
        {
            updateLocalAddress();
        }
        return myIp;
    }

    /**
     * Read and written by both linkStart and the receiver thread; false makes the receiver rebuild
     * the socket before its next read.
     */
    boolean goodSocket = false;

    /**
     * Receive buffer size in bytes; each receive allocates one buffer of this size.
     */
    public static final int PACKET_LENGTH = 512;

    /**
     * Starts the link: gives up quietly when no adapter is selected or no local IP can be found,
     * otherwise binds the socket and starts the receiver thread. A bind failure is not fatal;
     * goodSocket stays false and the receiver keeps retrying createSockets. The two-second wait
     * happens while holding this object's lock, before alive is set, so sends made through
     * sendConnectRequest are dropped until it ends.
     */
    public synchronized void linkStart()
    {
        log.fine("link start");
        if (getLocalAdapter().getOrdinal() == -1)
        {
            return;
        }
        updateLocalAddress();
        if (myIp == null)
        {
            return;
        }

        // The receiver object is created only once per start, as linkStop sets it to null;
        // createSockets needs it to hand over the socket.
        if (tunnelRx == null)
        {
            tunnelRx = new SocketReceiver();
        }
        try
        {
            createSockets();
            goodSocket = true;
        }
        catch (SocketException e)
        {
            e.printStackTrace();
            goodSocket = false;
        }
        try
        {
            Thread.sleep(2000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // alive must be true before the thread starts, or its loop would end at once.
        alive = true;
        tunnelRxThread = new Thread(tunnelRx, "EibLRx");
        tunnelRxThread.start();

    }

    /**
     * Stops the link only if it is running. alive is cleared first so the receiver exits and the
     * SocketException caused by closing the socket is not taken as a reason to rebuild it.
     * Clearing myIp makes the next linkStart read the adapter's address again.
     */
    public synchronized void linkStop()
    {
        if (!alive)
        {
            return;
        }
        log.fine("link stop");
        alive = false;
        tunnelRxThread.interrupt();
        if (tunnelSocket != null)
        {
            tunnelSocket.close();
        }

        // set everything to null
        tunnelSocket = null;
        tunnelRxThread = null;
        tunnelRx = null;
        myIp = null;
    }

    /**
     * Parses one received datagram and routes it by service type. The sender is matched to a
     * device through the hash of its address, the same key registerDevice uses. Datagrams from
     * myIp are dropped. The header must give size 6 and version 16, the values written at the top
     * of a DISCONNECT_RESPONSE. Only core and tunnel types are acted on; the other known types are
     * just logged.
     */
    private void processPacket(DatagramPacket packet)
    {
        // get the ip of the device and check to see if it maps to a device
        InetAddress srcIp = packet.getAddress();
        int srcLength = packet.getLength();
        // The device may be null; core services such as SEARCH_RESPONSE still proceed, while
        // others return early in processEibnetIpCore.
        BEibnetIpDevice device = (BEibnetIpDevice) devices.get(srcIp.hashCode());

        if (device == null)
        {
            log.fine(srcIp.getHostAddress() + " does not map to a configured device");
        }

        // Drops datagrams whose source is this link's own address.
        if (srcIp.equals(myIp))
        {
            log.fine(srcIp.getHostAddress() + " is myIp, discard!");
            return;
        }

        byte[] data = new byte[srcLength];
        byte[] pktData = packet.getData();
        // Only the received length is copied, since the buffer is PACKET_LENGTH bytes and the rest
        // is unused.
        System.arraycopy(pktData, 0, data, 0, srcLength);
        if (getTunnelTrace())
        {
            log.fine("rx packet " + ByteArrayUtil.toHexString(data) + " from " + srcIp.getHostAddress());
        }

        // create EibnetInputStream
        EibnetIpInputStream in = EibnetIpInputStream.make(data, 0, data.length);

        // process header
        int headerSize = in.read();
        if (headerSize != 6)
        {
            return;
        }
        int eibnetVersion = in.read();
        if (eibnetVersion != 16)
        {
            return;
        }
        int serviceType = in.read();
        int serviceSubtype = in.read();
        int totalSize = in.readInt();
        // The total length includes the 6 header bytes, so for a total of 20 at least 14 bytes
        // must remain; extra trailing bytes are allowed.
        if (in.available() < (totalSize - 6))
        {
            log.severe("incomplete packet received");
            return;
        }

        // route to the correct handler
        switch (serviceType)
        {
            case 2:  // EIBNETIP_CORE
                processEibnetIpCore(device, in, serviceSubtype);
                break;

            case 3:  // EIBNETIP_DEVMGMT
                log.fine("rx EIBNETIP_DEVMGMT packet");
                break;

            case 4:  // EIBNETIP_TUNNEL
                // Tunnel traffic from an unknown sender is dropped, since it needs a device's
                // channel and counters.
                if (device != null)  // only handle tunnel requests if device are in list
                {
                    processEibnetIpTunnel(device, in, serviceSubtype, totalSize);
                }
                break;

            case 5:  // EIBNETIP_ROUTING
                log.fine("rx EIBNETIP_ROUTING packet");
                break;

            case 6:  // EIBNETIP_REMLOG
                log.fine("rx EIBNETIP_REMLOG packet");
                break;

            case 7:  // EIBNETIP_REMCONF
                log.fine("rx EIBNETIP_REMCONF packet");
                break;

            case 8:  // EIBNETIP_OBJSRV
                log.fine("rx EIBNETIP_OBJSRV packet");
                break;

            default:
                log.severe("rx unknown service type " + serviceType + " received from " + srcIp.getHostAddress());
                break;
        }


    }

    /**
     * Handles core services by subcode. Most cases return at once when the sender is not a
     * registered device; SEARCH_RESPONSE is handled even then. Responses update the device
     * directly, and CONNECT_RESPONSE and CONNECTIONSTATE_RESPONSE also report to
     * device.handleConnectionMessage. A DISCONNECT_REQUEST is answered with a hand-built
     * DISCONNECT_RESPONSE and, for the current channel, followed by a reconnect.
     */
    void processEibnetIpCore(BEibnetIpDevice device, EibnetIpInputStream in, int subcode)
    {
        int channelId = 0;
        int errorCode = 0;

        switch (subcode)
        {
            case 1:  // SEARCH_REQUEST
                if (device == null)
                {
                    return;
                }
                log.fine("rx SEARCH_REQUEST, processing not implemented");
                break;

            case 2:  // SEARCH_RESPONSE

                log.fine("rx SEARCH_RESPONSE from "
                        + (device != null ? device.getIpAddress() : "unconfigured device"));

                // All remaining bytes are passed raw to every listener; an IOException from one
                // listener stops the rest, since the loop is inside the try.
                byte[] searchResponse = new byte[in.available()];
                in.read(searchResponse, 0, searchResponse.length);
                try
                {
                    for (int i = 0; i < searchResponseListeners.size(); i++)
                        (searchResponseListeners.elementAt(i)).rcvSearchResponse(searchResponse);
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }

                break;

            case 3:  // DESCRIPTION_REQUEST
                if (device == null)
                {
                    return;
                }
                log.fine("rx DESCRIPTION_REQUEST from " + device.getIpAddress() + ", processing not implemented");
                break;

            case 4:  // DESCRIPTION_RESPONSE
                if (device == null)
                {
                    return;
                }

                log.fine("rx DESCRIPTION_RESPONSE from " + device.getIpAddress());
                try
                {
                    // The hardware DIB must be read before the supported-services DIB, as the
                    // stream is read in order.
                    BDeviceHardwareDib hw = in.readHardwareDib();

                    device.setDeviceInfo(hw);

                    BSupportedServices services = in.readServices();
                    device.setServicesInfo(services);

                    device.setDescription(hw.getFriendlyName());
                    device.setMacAddress(hw.getMacAddress());
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
                break;

            case 5:  // CONNECT_REQUEST
                if (device == null)
                {
                    return;
                }
                log.info("rx CONNECT_REQUEST from " + device.getIpAddress() + ", processing not implemented");
                break;

            case 6:  // CONNECT_RESPONSE
                if (device == null)
                {
                    return;
                }

                try
                {
                    // Body order: channel id, status, then on success the data endpoint HPAI and a
                    // 4-byte connection response block with type and individual address.
                    channelId = in.read();
                    errorCode = in.read();
                    if (errorCode == 0)
                    {
                        log.fine("rx CONNECT_RESPONSE from " + device.getIpAddress() + " :channel=" + channelId);
                        device.getConnection().setChannelId(channelId);
                        device.setDataEndpoint(in.readHpai());
                        // The length byte of the connection response block must be 4; anything
                        // else fails the connect.
                        if (in.read() != 4)
                        {  // lenth of cri
                            throw new IOException("incorrect struct length for CRI_CRD");
                        }
                        device.getConnection().setTypeCode(BEibnetIpConnectionTypeEnum.make(in.read()));
                        // Only a tunnel connection is accepted; any other type fails the connect.
                        if (!device.getConnection().getTypeCode().equals(BEibnetIpConnectionTypeEnum.tunnelConnection))
                        {
                            throw new IOException("connection type not tunnel");
                        }
                        device.getConnection().setIndividualAddress(in.readIndividualAddress());
                        // A new channel starts both the receive counter and the send counter from
                        // zero.
                        device.getConnection().setSequenceCounter(0);
                        device.resetTunnelSendCounter();
                        device.setTimeOfLastMessage();
                    }
                    else if (errorCode == 34)  // E_CONNECTION_TYPE
                    {
                        log.severe("rx CONNECT_RESPONSE, error=E_CONNECTION_TYPE");
                    }
                    else if (errorCode == 35)  // E_CONNECTION_OPTION
                    {
                        log.severe("rx CONNECT_RESPONSE, error=E_CONNECTION_OPTION");
                    }
                    else if (errorCode == 36)  // E_NO_MORE_CONNECTIONS
                    {
                        log.severe("rx CONNECT_RESPONSE, error=E_NO_MORE_CONNECTIONS");
                    }
                    else
                    {
                        log.severe("rx CONNECT_RESPONSE, unrecongnized error code:" + errorCode);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A parse failure after a success status is reported as 0x22 so
                    // handleConnectionMessage treats it as failed; a failure status read from the
                    // wire is kept as it was.
                    if (errorCode == 0)
                    {
                        errorCode = 0x22;  // E_CONNECTION_TYPE
                    }
                }
                // Runs for every outcome, success or error, so the device always learns how its
                // connect request ended.
                device.handleConnectionMessage(channelId, errorCode);
                break;

            case 7:  // CONNECTIONSTATE_REQUEST
                if (device == null)
                {
                    return;
                }
                log.fine("rx CONNECTIONSTATE_REQUEST from " + device.getIpAddress() + ":, processing not implemented");
                break;
            case 8:  // CONNECTIONSTATE_RESPONSE
                if (device == null)
                {
                    return;
                }
                if (getTunnelTrace())
                {
                    log.fine("rx CONNECTIONSTATE_RESPONSE from " + device.getIpAddress());
                }
                channelId = in.read();
                errorCode = in.read();
                // A reply for the current channel sets connected from its status (0 means
                // connected); a reply for any other channel marks the device disconnected and is
                // reported as 0x21.
                if (channelId == device.getConnection().getChannelId())
                {
                    if (errorCode != 0)
                    {
                        device.setConnected(false);
                    }
                    else
                    {
                        device.setConnected(true);
                    }
                }
                else
                {
                    device.setConnected(false);
                    errorCode = 0x21;  // E_CONNECTION_ID
                }
                if (getTunnelTrace())
                {
                    if (device.isConnected())
                    {
                        log.fine("device " + device.getIpAddress() + " is connected on channel " + channelId);
                    }
                    else
                    {
                        // connectErrors turns the status into localized text; a code not in the
                        // table logs as null.
                        log.info(device.getIpAddress() + ":channel " + channelId + " is disconnected, error="
                                + connectErrors.get(errorCode));
                    }
                }
                device.handleConnectionMessage(channelId, errorCode);
                break;

            case 9:  // DISCONNECT_REQUEST
                if (device == null)
                {
                    return;
                }
                // Body order: channel id, one byte that is skipped, then the HPAI the response
                // must be sent to.
                channelId = in.read();
                log.info("rx DISCONNECT_REQUEST from " + device.getIpAddress() + ": for channel " + channelId);
                in.read();


                // send disconnect response
                BEibnetIpHpai hpai = null;
                try
                {
                    hpai = in.readHpai();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // With no readable HPAI there is nowhere to reply, so no response is sent and
                    // the device is left as it was.
                    break;
                }
                log.fine("tx DISCONNECT_RESPONSE, channel=" + channelId);

                // The 8-byte response is built by hand: the 6-byte header, the channel, and a
                // status that is 0 for the current channel or 33, the same value as the 0x21
                // E_CONNECTION_ID code above, for any other channel.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0x06);  // header size
                out.write(16);    // protocol version
                out.write(2);     // service type
                out.write(10);    // DISCONNECT_RESPONSE
                // High byte of the 16-bit total length, whose low byte 8 follows.
                out.write(0);
                out.write(8);     // total length
                out.write(channelId);     // channel
                out.write((channelId == device.getConnection().getChannelId()) ? 0 : 33);
                try
                {
                    InetAddress destination = InetAddress.getByAddress(
                            IPAddressUtil.numericStringToByteArray(hpai.getAddress()));
                    DatagramPacket packet = new DatagramPacket(out.toByteArray(), out.size(), destination,
                            hpai.getPort());
                    log.fine("tx packet " + ByteArrayUtil.toHexString(packet.getData()) + " to " +
                            packet.getAddress().getHostAddress());
                    // Sent straight on the socket to the HPAI from the request, not through
                    // transmit.
                    tunnelSocket.send(packet);

                }
                catch (UnknownHostException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // Only a disconnect of the current channel triggers a reconnect, after a 2-second
                // wait; the wait runs on the packet worker, so later packets queue behind it.
                if (channelId == device.getConnection().getChannelId())
                {
                    device.setConnected(false);
                    try
                    {
                        Thread.sleep(2000);    // wait before reconnecting
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    device.connect();
                }
                break;

            case 10:  // DISCONNECT_RESPONSE
                if (device == null)
                {
                    return;
                }
                // clean up the connection
                channelId = in.read();
                int discError = in.read();
                log.info("rx DISCONNECT_RESPONSE from " + device.getIpAddress() + ":channel " + channelId + ":"
                        + connectErrors.get(discError));
                device.setConnected(false);
                break;

            default:
                log.severe("received CORE UNKNOWN command, processing not implemented");
                break;
        }

    }

    /**
     * Handles tunnel traffic for a known device. totalLength counts the 6-byte header and the
     * connection header, so the cEMI frame is totalLength - 10 bytes; a total of 21 leaves an
     * 11-byte frame. Requests from the device are checked against the receive counter, and acks
     * for frames this side sent go to the tunnel layer.
     */
    void processEibnetIpTunnel(BEibnetIpDevice device, EibnetIpInputStream in, int subcode, int totalLength)
    {
        if (totalLength < 10)
        {
            log.severe(device.getIpAddress() + ":invalid tunnel packet length " + totalLength);
            return;
        }

        ConnectionHeader header;
        try
        {
            header = in.readConnectionHeader();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }
        // Packets for any channel other than the current one are dropped.
        if (header.getId() != device.getConnection().getChannelId())
        {
            log.severe("incorrect header id:" + header.getId() + " endpoint:"
                    + device.getConnection().getChannelId());
            return;
        }
        switch (subcode)
        {
            case 32:   // TUNNELLING_REQUEST, come from the device
                if (getTunnelTrace())
                {
                    log.fine("rx TUNNELLING_REQUEST from " + device.getIpAddress() +
                            " seq=" + header.getSequenceCounter());
                }
                // In-order request: ack first, then advance the counter, then read the frame and
                // give it to the tunnel layer, so the device sees the ack even if handling the
                // frame fails.
                if (header.getSequenceCounter() == device.getConnection().getSequenceCounter())
                {   // expected sequence
                    try
                    {
                        sendAck(device, header.getSequenceCounter());
                        device.getConnection().incrementSequenceCounter();
                        byte[] cemi = new byte[totalLength - 10]; // incoming data packet
                        in.read(cemi);
                        getNetwork().getTunnelLayer().processTunnelingResponse(device, cemi);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                }
                else if (header.getSequenceCounter() == device.getConnection().getSequenceCounter() - 1)
                {
                    // A repeat of the last accepted request, counter one below expected, is acked
                    // again so the device stops resending, but it is not delivered again.
                    log.info("incoming seq of " + header.getSequenceCounter() + " from " + device.getIpAddress() +
                            " is one less than expected");
                    try
                    {
                        sendAck(device, header.getSequenceCounter());
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                }
                else
                {
                    // Any other counter is not acked or delivered; the receive counter is set to
                    // it instead. With 5 expected and 9 received, the counter becomes 9, so a
                    // later request carrying 9 matches and is delivered.
                    log.info("incoming seq count of " + header.getSequenceCounter() + " from " + device.getIpAddress() +
                            " does not equal expected value of " + device.getConnection().getSequenceCounter());
                    device.getConnection().setSequenceCounter(header.getSequenceCounter());
                }

                break;
            case 33:    // TUNNELLING_ACK, response to an outgoing tunneling request we sent
                if (getTunnelTrace())
                {
                    log.fine("rx TUNNELLING_ACK from " + device.getIpAddress() + ":seq=" + header.getSequenceCounter());
                }
                // Status 0 hands the ack to the tunnel layer; status 4 is only logged; any other
                // status disconnects the device.
                if (header.getStatus() == 0)
                {
                    getNetwork().getTunnelLayer().processTunnelingAck(header, device);
                }
                else if (header.getStatus() == 4)  // E_SEQUENCE_NUMBER
                {
                    log.info("TUNNELING_ACK E_SEQUENCE_NUMBER error with incoming seq count of " +
                            header.getSequenceCounter() + " from " + device.getIpAddress() +
                            ", seq counter currently at seq " + device.getConnection().getSequenceCounter());

                }
                else
                {
                    // ACK has an error - disconnect
                    log.severe("TUNNELING_ACK error " + header.getStatus() + " from "
                            + device.getIpAddress() + ", seq=" + header.getSequenceCounter());
                    device.doDisconnect();
                }

                break;

            default:
                log.severe(device.getIpAddress() + ":invalid tunnel subcode");
                break;
        }

    }

    /**
     * Sends one packet on the shared socket. The lock covers both the pacing delay and the send,
     * so concurrent callers go out one at a time and each waits its turn. The send time is
     * recorded only after a successful send. A BindException is logged and swallowed; other send
     * errors propagate to the caller, and a null socket only logs a warning.
     */
    public void transmit(DatagramPacket packet)
            throws IOException
    {
        if (getTunnelTrace())
        {
            log.fine("tx packet " + ByteArrayUtil.toHexString(packet.getData()) + " to " +
                    packet.getAddress().getHostAddress());
        }

        synchronized (transmitLock)
        {
            performInterMessageDelay();


            if (tunnelSocket != null)
            {
                try
                {
                    tunnelSocket.send(packet);
                    lastTxMessageTicks = Clock.ticks();
                }
                catch (BindException e)
                {
                    log.severe(packet.getAddress().getHostAddress() + " " + e.getMessage());
                }
            }
            else
            {
                log.warning("cannot send datagram because socket is null");
            }
        }
    }

    /********************************************************************************
     * performInterMessageDelay
     ********************************************************************************/
    protected void performInterMessageDelay()
    {
        // a minimum delay of 10 milliseconds is enforced between messages
        long minDelay = Math.max(getNetwork().getInterMessageDelay().getMillis(), MIN_SLEEP_TIME);
        // Time since the last successful send in transmit; with a 50 ms delay and a send 20 ms ago
        // the difference is 20 and the sleep is 30.
        long difference = Clock.ticks() - lastTxMessageTicks;
        if (difference >= minDelay)
        {
            return;
        }

        // Any sleep lasts at least MIN_SLEEP_TIME: with a 10 ms minimum and a gap of 8 ms the
        // sleep is max(2, 10), which is 10.
        long sleepTime = Math.max(minDelay - difference, MIN_SLEEP_TIME);

        try
        {
            // The sleep runs while transmit holds transmitLock, so every other sender waits as
            // well.
            Thread.sleep(sleepTime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns a cached InetAddress for raw address bytes, keyed by EibUtil.ipHash; fewer than 4
     * bytes or null is rejected. It uses inetAddressTable, which stopped() sets to null.
     */
    public InetAddress lookupInetAddr(byte[] destAddress)
            throws UnknownHostException
    {
        if (destAddress == null || destAddress.length < 4)
        {
            throw new UnknownHostException("Invalid IP address! " + ByteArrayUtil.toHexString(destAddress));
        }
        int ipHash = EibUtil.ipHash(destAddress);
        InetAddress inetAddr = (InetAddress) inetAddressTable.get(ipHash);
        if (inetAddr == null)
        {
            // A cache miss builds the address from bytes without a lookup and stores it for later
            // calls.
            inetAddr = InetAddress.getByAddress(destAddress);
            inetAddressTable.put(ipHash, inetAddr);
        }
        return inetAddr;
    }

    ///////////////////////////////////////////
    //////  d e b u g
    ///////////////////////////////////////////
    private void dumpAdapter(BTcpIpAdapterSettings as)
    {
        // Debug printout for setTcpIpAdapter when adapterDebug is on; a null adapter prints a
        // notice instead.
        if (as == null)
        {
            System.out.println("Adapter is NULL!");
            return;
        }
        System.out.println("  adapterId = " + as.getAdapterId());
        System.out.println("  isAdapterEnabled = " + as.getIsAdapterEnabled());
        System.out.println("  canDisableAdapter = " + as.getCanDisableAdapter());
        System.out.println("  description = " + as.getDescription());
        System.out.println("  isDhcpEnabled = " + as.getIsDhcpEnabled());
        System.out.println("  canUseDhcp = " + as.getCanUseDhcp());
        System.out.println("  defaultGateway = " + as.getDefaultGateway());
        System.out.println("  dnsHosts = " + dumpVec(as.getDnsHosts()));
        System.out.println("  domain = " + as.getDomain());
        System.out.println("  ipaddress = " + as.getIpAddress());
        System.out.println("  subnetmask = " + as.getSubnetMask());
        System.out.println("  dhcpHost = " + as.getDhcpHost());
        System.out.println("  dchpLeaseGranted = " + as.getDhcpLeaseGranted());
        System.out.println("  dhcpLeaseExpires = " + as.getDhcpLeaseExpires());
    }

    /**
     * Joins the string form of each property of the vector, each followed by ';'; an empty vector
     * gives an empty string.
     */
    private String dumpVec(BVector v)
    {
        StringBuffer sb = new StringBuffer();

        SlotCursor<Property> c = v.getProperties();
        while (c.next())
        {
            sb.append(c.get().toString()).append(';');
        }

        return sb.toString();
    }

    /**
     * Adds link details to the spy page only while running: the selected adapter's settings, the
     * bound socket, myIp and tunnelPort.
     */
    public void spy(SpyWriter out)
            throws
            Exception
    {
        super.spy(out);
        if (!isRunning()) return;
        out.startProps();
        out.trTitle("EibnetIpLinkLayer", 2);
        BTcpIpAdapterSettings adapterSettings = getTcpIpAdapter();
        out.prop("TCP/IP Adapter:", adapterSettings);
        if (adapterSettings != null)
        {
            out.prop("  adapterId", adapterSettings.getAdapterId());
            out.prop("  isAdapterEnabled", adapterSettings.getIsAdapterEnabled());
            out.prop("  canDisableAdapter", adapterSettings.getCanDisableAdapter());
            out.prop("  description", adapterSettings.getDescription());
            out.prop("  isDhcpEnabled", adapterSettings.getIsDhcpEnabled());
            out.prop("  canUseDhcp", adapterSettings.getCanUseDhcp());
            out.prop("  defaultGateway", adapterSettings.getDefaultGateway());
            out.prop("  dnsHosts", dumpVec(adapterSettings.getDnsHosts()));
            out.prop("  domain", adapterSettings.getDomain());
            out.prop("  ipaddress", adapterSettings.getIpAddress());
            out.prop("  subnetmask", adapterSettings.getSubnetMask());
            out.prop("  dhcpHost", adapterSettings.getDhcpHost());
            out.prop("  dchpLeaseGranted", adapterSettings.getDhcpLeaseGranted());
            out.prop("  dhcpLeaseExpires", adapterSettings.getDhcpLeaseExpires());
        }
        if (tunnelSocket != null)
        {
            // The control and data rows show the same values because one socket serves both roles.
            out.prop("control localAddress", tunnelSocket.getLocalAddress());
            out.prop("control localPort", tunnelSocket.getLocalPort());
            out.prop("data localAddress", tunnelSocket.getLocalAddress());
            out.prop("data localPort", tunnelSocket.getLocalPort());
        }
        out.prop("myIp", (myIp != null) ? myIp.getHostAddress() : null);
        out.prop("oldIpAddr", oldIpAddr);
        out.prop("tunnelPort", tunnelPort);
        out.endProps();
    }

    /**
     * Keyed by the hash of the device's InetAddress, the same key processPacket uses for senders.
     * If a device is already stored under that key, the first one is kept.
     */
    public void registerDevice(BEibnetIpDevice device)
    {
        int ipHash = device.getDeviceIpAddress().hashCode();
        if (devices.get(ipHash) == null)
        {
            devices.put(ipHash, device);
        }
    }

    /**
     * Removes whatever device is stored under this address key, even if it is a different device
     * object.
     */
    public void unregisterDevice(BEibnetIpDevice device)
    {
        devices.remove(device.getDeviceIpAddress().hashCode());
    }

    /**
     * A listener is added only once, so each SEARCH_RESPONSE reaches it a single time.
     */
    public void registerSearchResponseListener(KnxSearchResponseListener listener)
    {
        if (!searchResponseListeners.contains(listener))
        {
            searchResponseListeners.add(listener);
        }
    }

    /**
     * Loops until every copy of the listener is gone.
     */
    public void unregisterSearchResponseListener(KnxSearchResponseListener listener)
    {
        while (searchResponseListeners.contains(listener))
        {
            searchResponseListeners.remove(listener);
        }
    }

    /**
     * Reports the static flag, so it reflects the link of any instance of this class.
     */
    public boolean isAlive()
    {
        return alive;
    }

    private static final Logger log = Logger.getLogger("eibnetIp");
    /**
     * Single UDP socket for both control and data traffic; createSockets replaces it and linkStop
     * closes it and sets it to null.
     */
    DatagramSocket tunnelSocket;
    DatagramPacket datagramOut = new DatagramPacket(new byte[0], 0);

    /**
     * Receiver loop object, created by linkStart and set to null by linkStop.
     */
    SocketReceiver tunnelRx;

    /**
     * Port the socket is bound to, or -1 when createSockets found none; sent in outgoing requests
     * as this end's port.
     */
    int tunnelPort;

    private Thread tunnelRxThread;

    /**
     * Local address the socket binds to and requests report; null until updateLocalAddress finds
     * an adapter and after linkStop.
     */
    private InetAddress myIp;
    private String oldIpAddr;

    /**
     * Cache used by lookupInetAddr, keyed by EibUtil.ipHash of the raw address.
     */
    private IntHashMap inetAddressTable = new IntHashMap();
    /**
     * Registered devices keyed by the hashCode of their InetAddress; read by processPacket on the
     * worker thread.
     */
    private IntHashMap devices = new IntHashMap();


    /**
     * Static, so it is shared by every instance of this class; set by linkStart, cleared by
     * linkStop or by an interrupt in the receiver, and checked by the receiver loop and
     * sendConnectRequest.
     */
    static boolean alive = false;
    /**
     * Clock ticks of the last successful send in transmit; performInterMessageDelay measures the
     * gap from here.
     */
    private long lastTxMessageTicks = 0;
    /**
     * Floor in milliseconds for both the required gap between sends and any single pacing sleep.
     */
    private static final long MIN_SLEEP_TIME = 10;

    /**
     * Listeners that get raw SEARCH_RESPONSE bodies; a Vector keeps each add, remove and read
     * synchronized.
     */
    private Vector<KnxSearchResponseListener> searchResponseListeners = new Vector<>();

    /**
     * Serializes pacing and sending in transmit, apart from this object's own lock, so sends do
     * not wait on linkStart.
     */
    private Object transmitLock = new Object();


    /**
     * Maps status codes to localized error text for logs; wire statuses are single bytes, so
     * entries at 0x100 and above can only come from codes set elsewhere, not from a read byte.
     */
    public static IntHashMap connectErrors = new IntHashMap(4);

    /**
     * Fills connectErrors once when the class loads, using the lexicon above.
     */
    static
    {
        connectErrors.put(0, BString.make(lex.get("error.eNoError")));
        connectErrors.put(0x22, BString.make(lex.get("error.eConnectionType")));
        connectErrors.put(0x23, BString.make(lex.get("error.eConnectionOption")));
        connectErrors.put(0x24, BString.make(lex.get("error.eNoMoreConnections")));
        connectErrors.put(0x100, BString.make(lex.get("error.eNoErrorWaiting")));
        connectErrors.put(0x21, BString.make(lex.get("error.eConnectionId")));
        connectErrors.put(0x26, BString.make(lex.get("error.eDataConnection")));
        connectErrors.put(0x27, BString.make(lex.get("error.eKnxConnection")));

        connectErrors.put(0x101, BString.make(lex.get("error.eResponseTimeout")));
        connectErrors.put(0x102, BString.make(lex.get("error.eInterruptedException")));
        connectErrors.put(0x102, BString.make(lex.get("error.eIOException")));
        connectErrors.put(0x103, BString.make(lex.get("error.eDeviceDisabled")));
        connectErrors.put(0x104, BString.make(lex.get("error.eNotRunning")));


    }


}
