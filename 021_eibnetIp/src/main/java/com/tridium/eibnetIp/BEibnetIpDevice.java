/*
 * Models one remote EIBnet/IP device: it holds its address and connection details as properties,
 * registers itself with the network's link layer by IP address, and runs the connect, keep-alive
 * and disconnect exchanges on a worker. Each of these requests sets connectionError to 256 and
 * then waits on connectionMonitor for up to ten seconds. handleConnectionMessage stores the code
 * from the reply and wakes the waiting thread. Startup schedules the keepAlive action once a
 * minute, and reaching steady state invokes the first connect. A map from group address to proxy
 * extensions lets group traffic be handed to the extensions that listen to each group.
 */
package com.tridium.eibnetIp;

import com.tridium.eibnetIp.datatypes.BDeviceHardwareDib;
import com.tridium.eibnetIp.datatypes.BEibnetIpConnection;
import com.tridium.eibnetIp.datatypes.BEibnetIpHpai;
import com.tridium.eibnetIp.datatypes.BSupportedServices;
import com.tridium.eibnetIp.enums.BEibnetIpConnectionTypeEnum;
import com.tridium.eibnetIp.point.BKnxProxyExt;
import com.tridium.eibnetIp.stack.BEibnetIpLinkLayer;
import com.tridium.eibnetIp.util.BEibnetWorker;
import com.tridium.eibnetIp.util.EibUtil;
import com.tridium.nre.util.IPAddressUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.driver.loadable.BLoadableDevice;
import javax.baja.naming.BOrd;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.NotRunningException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEibnetIpDevice extends BLoadableDevice implements EibnetConst {

    /**
     * Dotted numeric address of the device; started and the ipAddress branch of changed convert it
     * to deviceIpAddress before registering with the link layer.
     */
    public static final Property ipAddress = newProperty(
            0,
            "0.0.0.0",
            BFacets.make( BFacets.FIELD_EDITOR, "platform:IpHostFE" ) );

    public String getIpAddress()   { return getString( ipAddress ); }

    public void setIpAddress( String v ) { setString( ipAddress, v, null ); }

    public static final Property macAddress = newProperty( 1, "", null );

    public String getMacAddress()   { return getString( macAddress ); }

    public void setMacAddress( String v ) { setString( macAddress, v, null ); }

    public static final Property description = newProperty( 1, "", null );

    public String getDescription()   { return getString( description ); }

    public void setDescription( String v ) { setString( description, v, null ); }

    public static final Property deviceInfo = newProperty( 3, new BDeviceHardwareDib(), null );

    public BDeviceHardwareDib getDeviceInfo()   { return (BDeviceHardwareDib) get( deviceInfo ); }

    public void setDeviceInfo( BDeviceHardwareDib v ) { set( deviceInfo, v, null ); }

    public static final Property servicesInfo = newProperty( 3, new BSupportedServices(), null );

    public BSupportedServices getServicesInfo()   { return (BSupportedServices) get( servicesInfo ); }

    public void setServicesInfo( BSupportedServices v ) { set( servicesInfo, v, null ); }

    public static final Property dataEndpoint = newProperty( 3, new BEibnetIpHpai(), null );

    public BEibnetIpHpai getDataEndpoint()   { return (BEibnetIpHpai) get( dataEndpoint ); }

    public void setDataEndpoint( BEibnetIpHpai v ) { set( dataEndpoint, v, null ); }

    /**
     * Channel id, status text, type code and sequence counter of the current connection;
     * handleConnectionMessage and setConnected write into it.
     */
    public static final Property connection = newProperty( 3, new BEibnetIpConnection(), null );

    public BEibnetIpConnection getConnection()   { return (BEibnetIpConnection) get( connection ); }

    public void setConnection( BEibnetIpConnection v ) { set( connection, v, null ); }

    public static final Property etsExportFile = newProperty(
            1, BOrd.make( "local:|file:/C:/Program Files/Ets/Database/export.efs" ), null );

    public BOrd getEtsExportFile()   { return (BOrd) get( etsExportFile ); }

    public void setEtsExportFile( BOrd v ) { set( etsExportFile, v, null ); }

    /**
     * Runs the connect, keep-alive and disconnect jobs, so their waits of up to ten seconds per
     * request happen off the thread that invoked the action.
     */
    public static final Property connectWorker = newProperty(
        4,
        new BEibnetWorker( "EibDevWrk" ),
        null );

    public BEibnetWorker getConnectWorker() { return (BEibnetWorker) get( connectWorker ); }

    public void setConnectWorker( BEibnetWorker v ) { set( connectWorker, v, null ); }

    /**
     * When true, doKeepAlive sends a connection-state check every minute even if a message arrived
     * recently; when false, traffic within the last minute suppresses it.
     */
    public static final Property sendKeepAlivesWhileCommActivity = newProperty(
            0,
            true,
            null );

    public boolean getSendKeepAlivesWhileCommActivity()   { return getBoolean( sendKeepAlivesWhileCommActivity ); }

    public void setSendKeepAlivesWhileCommActivity( boolean v ) { setBoolean( sendKeepAlivesWhileCommActivity, v, null ); }

    public static final Property points = newProperty(
            0,
            new BEibnetIpPointDeviceExt(),
            null );

    public BEibnetIpPointDeviceExt getPoints() { return (BEibnetIpPointDeviceExt) get( points ); }

    public void setPoints( BEibnetIpPointDeviceExt v ) { set( points, v, null ); }

    public static final Action retrieveDeviceInfo = newAction( 0, null );

    public void retrieveDeviceInfo() { invoke( retrieveDeviceInfo, null, null ); }

    public static final Action connect = newAction( 0, null );

    public void connect() { invoke( connect, null, null ); }

    public static final Action disconnect = newAction( 0, null );

    public void disconnect() { invoke( disconnect, null, null ); }

    /**
     * Invoked by the one-minute periodic ticket created in started.
     */
    public static final Action keepAlive = newAction( 4, null );

    public void keepAlive() { invoke( keepAlive, null, null ); }

    public static final Action dumpObjectMap = newAction( 0, null );

    public void dumpObjectMap() { invoke( dumpObjectMap, null, null ); }

    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType( BEibnetIpDevice.class );

    public BEibnetIpDevice()
    {
        setFlags(upload, 4);
        setFlags( download, 4 );
    }

    public void started()
      throws Exception
    {
        super.started();
        // The device starts in a failed ping state with reason "startup" and stays that way until
        // a connect succeeds.
        pingFail("startup");
        keepAliveTimer     = Clock.schedulePeriodically( this, BRelTime.makeMinutes( 1 ), keepAlive, null );
        // Using the start time as the last message time means the first keep-alive tick can be
        // inhibited when sendKeepAlivesWhileCommActivity is false.
        timeOfLastMessage  = Clock.ticks();
        deviceIpAddress    = InetAddress.getByAddress( IPAddressUtil.numericStringToByteArray( getIpAddress() ) );
        // A loopback address is resolved but never registered with the link layer.
        if(!deviceIpAddress.isLoopbackAddress())
           eibNetwork().getLinkLayer().registerDevice( this );

        // Seeds the previous enabled state so the first status change in changed can detect a
        // transition.
        wasEnabled        = !isDisabled();
    }

    public void atSteadyState()
       throws Exception
    {
       super.atSteadyState();
       // The first connect is invoked here, after the superclass steady-state handling, not in
       // started.
       connect();
    }

    public void changed( Property property, Context context )
    {
        super.changed( property, context );

        if( !isRunning() )
        {
            return;
        }

        // Acts only on enable transitions: enabled to disabled stores 259 and disconnects, and
        // disabled to enabled connects once the station has started. While the link layer is not
        // alive it returns before wasEnabled is updated, so the transition is still detected on a
        // later status change.
        if( property.equals( status ) )
        {
          if(!eibNetwork().getLinkLayer().isAlive())
             return;
          
          if( isDisabled() && wasEnabled )
          {
              lastConnectError = 259;
              disconnect();
          }
          else
              if( !isDisabled() && !wasEnabled && Sys.isStationStarted() )
                  connect();
          
          wasEnabled = !isDisabled();
        }

        // The device is unregistered under its old address first. If the new string cannot be
        // converted, deviceIpAddress keeps the old value and the device stays unregistered.
        if( property.equals( ipAddress ) )
        {
            eibNetwork().getLinkLayer().unregisterDevice( this );
            try
            {
                InetAddress newAddress = InetAddress.getByAddress( IPAddressUtil.numericStringToByteArray( getIpAddress() ) );
                deviceIpAddress        = newAddress;
                eibNetwork().getLinkLayer().registerDevice( this );
            }
            catch( Exception e )
            {
                log.log(Level.FINE, "invalid ip:" + getIpAddress(), e);
                e.printStackTrace();
            }
        }
    }

    public void stopped()
       throws Exception
    {
       // Cancels the keep-alive ticket and drops the link-layer registration; it sends no
       // disconnect request.
       super.stopped();
       if( keepAliveTimer != null) keepAliveTimer.cancel();
       keepAliveTimer = null;
       eibNetwork().getLinkLayer().unregisterDevice( this );
    }

    public BEibnetIpNetwork eibNetwork() { return (BEibnetIpNetwork) getNetwork(); }

    public Logger getLogger() { return log; }

    public Type getNetworkType() { return BEibnetIpNetwork.TYPE; }

    /**
     * Sends nothing itself: it reports the cached connected flag, or reports lastConnectError and
     * starts a connect attempt, which doConnect skips while one is pending. A disabled device
     * records 259 and fails without connecting.
     */
    public void doPing()
      throws Exception
    {
       if(!getEnabled())
       {
           lastConnectError = 259;
           pingFail(lastConnectError);
           return;
       }
       if( isConnected() )
           pingOk();
       else
       {
           pingFail(lastConnectError);
           doConnect();
       }
    }

    public void pingOk()
    {
        if( isDown() )
        {
        }
        super.pingOk();
    }

    /**
     * Does nothing unless the device is enabled, the link layer is alive and connected is true.
     */
    public void doKeepAlive()
       throws NotRunningException
    {
       if(!getEnabled())
          return;
       if( !eibNetwork().getLinkLayer().isAlive())
          return;
       if( !connected )
          return;
       // Example with sendKeepAlivesWhileCommActivity false: a last message 30 s ago gives last +
       // 60000 > now, so the check is inhibited; at 61 s ago the request is posted.
       if( (timeOfLastMessage + (60 * 1000) < Clock.ticks()) || getSendKeepAlivesWhileCommActivity()) // 1 minute
       {
           getConnectWorker().post(new Runnable()
           {
              public void run()
               {
                  // Enablement is checked again because the worker may run the job after the
                  // device was disabled.
                  if(!getEnabled())
                     return;
                  sendKeepAlive();
               }
           });
       }
       else
       {
         log.fine(getIpAddress() + ":inhibit keep alive");
       }
    }

    public void doRetrieveDeviceInfo()
    {
        // Sends a description request from the network's async queue; an IOException is only
        // printed to standard error.
        eibNetwork().postAsync(new Runnable()
        {
            public void run()
            {
                try
                {
                    eibNetwork().getLinkLayer().sendDescriptionRequest( BEibnetIpDevice.this );
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends up to four connection-state requests. Code 0 returns at once and keeps the connection.
     * 256 after the wait means no reply and retries; on the fourth try both error fields become
     * 257. Other codes are logged and the next try follows. Leaving the loop or catching an
     * exception logs the final code and disconnects.
     */
    public void sendKeepAlive()
    {
        if( !isConnected() )
           return;

        try {
            for( int i = 0; i < 4; i++ )
            {
                if(eibNetwork().getLinkLayer().getTunnelTrace())
                  log.fine("tx CONNECTIONSTATE_REQUEST " + i + " to " + getIpAddress() );
                 
                // The request is sent while holding connectionMonitor, so the notifyAll in
                // handleConnectionMessage cannot run until wait releases the lock; a fast reply
                // still wakes this thread.
                synchronized( connectionMonitor ) 
                {
                   connectionError = 256;
                   eibNetwork().getLinkLayer().sendConnectionStateRequest( this );
                   connectionMonitor.wait(10000);
                   switch( connectionError)
                   {
                      case 0:
                          return;
                      case 256:
                          if( i < 3 )
                              continue;
                          else
                          {
                              lastConnectError = 257;
                              connectionError   = 257;
                          }
                          break;
                      default:
                          log.severe(getIpAddress() + ":connection state request " + i + "  error:" + BEibnetIpLinkLayer.connectErrors.get(connectionError).toString());
                   }
                }
            }
        }
        catch( IOException e )
        {
           log.severe(getIpAddress() + ":sendKeepAlive IOException");
        }
        catch(InterruptedException e)
        {
            log.severe(getIpAddress() + ":sendKeepAlive interruptedException");
        }
        log.severe(getIpAddress() + ":sendKeepAlive failed with following error:" + BEibnetIpLinkLayer.connectErrors.get(connectionError).toString());
        doDisconnect(); 
    }

    /**
     * Only one connect job is queued at a time: connectRequestPending is set here and cleared on
     * every exit path of the job.
     */
    public void doConnect()
    {
        if( isConnected() )
           return;
        if( isRunning() && getEnabled())
        {
            if(!connectRequestPending)
            {
                connectRequestPending = true;

                getConnectWorker().post(new Runnable() {
                    public void run() {
                        // Running, enabled and connected state are checked again because they can
                        // change before the worker runs the job.
                        if (!isRunning() || !getEnabled() || isConnected())
                        {
                            log.severe(getIpAddress() + ":doConnect cannot process because device object not in running state or already connected");
                            connectRequestPending = false;
                            return;
                        }
                        // An adapter ordinal of -1 means no local Ethernet adapter has been
                        // selected on the link layer, so no request is sent.
                        if (eibNetwork().getLinkLayer().getLocalAdapter().getOrdinal() == -1) {
                            log.severe(getIpAddress() + ":doConnect cannot process because ethernet adpater not selected");
                            connectRequestPending = false;
                            return;
                        }
                        log.info("connect from " +  eibNetwork().getLinkLayer().getLocalAddress().getHostAddress() + " to " + getIpAddress());
                        connectionError = 256;
                        int maxTries = 3;

                        // Up to three requests, each waiting up to ten seconds. 0 connects; 256 is
                        // logged as a timeout; 36 invokes the disconnect action; every other code
                        // simply moves on to the next try. An interrupt ends the loop early.
                        for (int i = 0; i < maxTries; i++)
                        {
                            try
                            {
                                synchronized (connectionMonitor)
                                {
                                    // If the device stopped between tries, the job reports 260 as
                                    // the ping failure and exits.
                                    if(!isRunning())
                                    {
                                       connectRequestPending = false;
                                       pingFail(260);
                                       return;
                                    }
                                    connectionError = 256;
                                    eibNetwork().getLinkLayer().sendConnectRequest( BEibnetIpDevice.this );
                                    connectionMonitor.wait(10000);
                                }
                                if (connectionError == 0)
                                {
                                    log.info("device " + getIpAddress() + " is connected on channel " + getConnection().getChannelId() );
                                    setConnected(true);
                                    pingOk();
                                    connectRequestPending = false;
                                    // Device information is fetched again after each successful
                                    // connect.
                                    retrieveDeviceInfo();
                                    return;
                                }
                                else
                                 if (connectionError == 256)
                                 {
                                  log.info(getIpAddress() + ":connect timeout " + i);
                                 }
                                if (connectionError == 36)
                                {
                                   disconnect();
                                }
                            }
                            catch( InterruptedException e )
                            {
                                e.printStackTrace();
                                break;
                            }
                        }
                        log.severe( getIpAddress() + ":cannot connect" );
                        setConnected( false );
                        // A leftover 256 becomes 257, so the stored reason is not the value
                        // written before each request. The code is then saved as lastConnectError
                        // and reported as the ping failure.
                        if( connectionError == 256 ) connectionError = 257; 
                        lastConnectError = connectionError;
                        pingFail(lastConnectError);

                        connectRequestPending = false;
                    }
                });

            }
        }
    }
    
    /**
     * Converts a reason code to its text through BEibnetIpLinkLayer.connectErrors before reporting
     * the ping failure.
     */
    private void pingFail(int reasonCode)
    {
        pingFail(BEibnetIpLinkLayer.connectErrors.get(reasonCode).toString());
    }

    public void doDisconnect()
    {
        // A second call does nothing until the queued job finishes and clears the flag.
        if(disconnectPending)
           return;
        disconnectPending = true;
        getConnectWorker().post(new Runnable()
        {
            public void run() 
            {
                // Disconnects the channel id currently stored on the connection property.
                int channel = getConnection().getChannelId();
                log.info(getIpAddress() + ":doDisconnect channel " + channel);
                try
                {
                    eibNetwork().getLinkLayer().sendDisconnectRequest( BEibnetIpDevice.this, channel);
                }
                catch( IOException e )
                {
                   e.printStackTrace();
                }
                // The ping failure is reported only on a real connected-to-disconnected change.
                // connected is then cleared even if sending the request threw.
                if( isConnected() )
                    pingFail( lastConnectError );
            
                setConnected( false );
                disconnectPending = false;
            }
        });
               
    }
    
    /**
     * Set from the time a disconnect job is queued until it finishes; shown by spy.
     */
    private boolean disconnectPending = false;
    
    /**
     * Process received connection messages
     */
    public void handleConnectionMessage(int channelId, int errorCode)
    {
        // Records the channel id and the text for the code on the connection property, stores the
        // code, then wakes any thread waiting in sendKeepAlive or the connect job; those read
        // connectionError once woken or timed out.
        getConnection().setChannelId(channelId);
        getConnection().setChannelStatus(BEibnetIpLinkLayer.connectErrors.get(errorCode).toString());
        connectionError = errorCode;
        synchronized (connectionMonitor) { connectionMonitor.notifyAll(); }
    }

    public boolean isConnected() { return connected; }

    public void setConnected( boolean con )
    {
        // Clearing the flag also resets the shown channel status and type code; setting it true
        // changes nothing else.
        connected = con;
        if( !connected )
        {
            getConnection().setChannelStatus( "no connection" );
            getConnection().setTypeCode( BEibnetIpConnectionTypeEnum.none );
        }
    }

    public void setTimeOfLastMessage() { timeOfLastMessage = Clock.ticks(); }

    public void incrementTunnelSendCounter()
    {
        // Wraps after 255 so the value fits in one byte: 255 + 1 = 256 is stored as 0.
        tunnelSendCounter++;
        if( tunnelSendCounter == 256 )
            tunnelSendCounter = 0;
    }

    public void resetTunnelSendCounter() { tunnelSendCounter = 0; }

    public int getTunnelSendCounter() { return tunnelSendCounter; }

//address registration and distribution to proxy extensions
    public void registerLDataListener(BKnxProxyExt ext)
    {
        // Adds ext under each group address it lists, creating the vector on first use. An
        // extension already present for a group is not added again, so registering twice leaves
        // one entry.
        synchronized( groupAddressMap )
        {
            Set<Integer> keySet = ext.getGroupAddresses().getGroups().keySet();
            for( Integer newKey : keySet )
            {
                Vector<BKnxProxyExt> v = groupAddressMap.get(newKey);
                if(v == null)
                {
                    v = new Vector<BKnxProxyExt>();
                    groupAddressMap.put(newKey, v);
                }
                if(!v.contains(ext)) v.add(ext);
            }
        }
    }

    public void unregisterLDataListener(BKnxProxyExt ext)
    {
        // Removes ext from every group, not just those it lists now, so it works even if its
        // addresses changed after registration. Empty groups are removed through the iterator,
        // which keeps the iteration valid.
        synchronized( groupAddressMap )
        {
            Set<Integer> keySet = groupAddressMap.keySet();
            for( Iterator<Integer> it = keySet.iterator(); it.hasNext(); )
            {
                Integer newKey = it.next();
                Vector<BKnxProxyExt> v = groupAddressMap.get(newKey);
                if(v != null)
                {
                    while(v.contains(ext))
                      v.removeElement(ext);
                    if(v.isEmpty())
                      it.remove();
                }
            }
        }
    }

    public Vector<BKnxProxyExt> getGroupedExtensions(int address)
    {
        // Returns the stored vector itself, or null when no extension listens to that address; the
        // int is boxed to an Integer key.
        synchronized( groupAddressMap ) { return groupAddressMap.get(address); }
    }

    /**
     * Returns the map itself; the methods here synchronize on it for every access.
     */
    public HashMap<Integer, Vector<BKnxProxyExt>> getGroupAddressMap(){ return groupAddressMap; }

    /**
     * Prints to standard output each group in readable form, followed by the display names of the
     * parents of its listening extensions.
     */
    public void doDumpObjectMap()
    {
        StringBuffer sb = new StringBuffer();
        synchronized( groupAddressMap )
        {
        Set<Integer> keySet = groupAddressMap.keySet();
        sb.append("---ALL GROUPS---\n");
        for( Integer key : keySet )
        {
            Vector<BKnxProxyExt> v = groupAddressMap.get(key);
            sb.append("  group key:" + EibUtil.groupIntegerToString(key.intValue()) + " ");
            for(int i = 0; i < v.size(); i++)
             {
                BComponent comp = (BComponent)v.get(i);
                sb.append(comp.getParent().getDisplayName(null)).append("  ");
             }
            sb.append("\n");
        }
        }
        System.out.println(sb.toString());
    }

     /**
      * Null until started converts the address.
      */
     public InetAddress getDeviceIpAddress() { return deviceIpAddress; }

    public void spy( SpyWriter out )
      throws Exception
    {
       super.spy( out );
       // Runtime fields are written only while running, because deviceIpAddress is set in started.
       if( !isRunning() )
          return;
       out.startProps();
       out.trTitle( "EibnetIpDevice", 2 );
       out.prop("deviceIpAddress", deviceIpAddress.getHostAddress());
       out.prop("connectRequestPending", connectRequestPending);
       out.prop("connectionError", connectionError);
       out.prop("lastConnectError", lastConnectError);
       out.prop("connected", connected);
       out.prop("tunnelSendCounter", tunnelSendCounter);
       out.prop("dataEndpoint-address", getDataEndpoint().getAddress());
       out.prop("dataEndpoint-port", getDataEndpoint().getPort());
       out.prop("connection-channelId", getConnection().getChannelId());
       out.prop("connection-channelStatus", getConnection().getChannelStatus());
       out.prop("connection-typeCode", getConnection().getTypeCode());
       out.prop("connection-individualAddress", getConnection().getIndividualAddress().getAddress());
       out.prop("connection-sequenceCounter", getConnection().getSequenceCounter());
       out.prop("disconnectPending", disconnectPending);
       out.endProps();
    }

    /**
     * Tick of the last received message, updated through setTimeOfLastMessage and compared with
     * one minute in doKeepAlive.
     */
    private long timeOfLastMessage = 0L;
    private int tunnelSendCounter = 0;
    boolean connectRequestPending = false;
    /**
     * Lock and wait/notify object shared by the connect job, sendKeepAlive and
     * handleConnectionMessage.
     */
    Object connectionMonitor = new Object();
    /**
     * Latest reply code. 256 is written before each request, so an unchanged value after the wait
     * means no reply arrived.
     */
    private int connectionError;
    /**
     * Reason reported by ping failures; written by failed connects, exhausted keep-alives and
     * disabling.
     */
    private int lastConnectError = 0;
    boolean connected = false;
    private InetAddress deviceIpAddress;
    Clock.Ticket keepAliveTimer;
    protected static final Logger log = Logger.getLogger( "eibnetIp" );
    /**
     * Enabled state at the last handled status change, compared in changed to detect transitions.
     */
    boolean wasEnabled;
    private HashMap<Integer, Vector<BKnxProxyExt>> groupAddressMap = new HashMap<Integer, Vector<BKnxProxyExt>>(100); // group address -> proxy extensions
}
