package com.tridium.edgeIo;

import com.tridium.driver.util.DrByteArrayUtil;
import com.tridium.edgeIo.comm.EdgeIoReceive;
import com.tridium.edgeIo.datatypes.BEdgeIoDriverParams;
import com.tridium.edgeIo.messages.BEdgeIoMessageTypeEnum;
import com.tridium.edgeIo.messages.EdgeIoMessage;
import com.tridium.edgeIo.messages.SetDriverParam;
import com.tridium.edgeIo.point.IoDefaultUtil;
import com.tridium.ndriver.BNNetwork;
import com.tridium.platEdgeIo.BEdgeIoPlatformService;
import com.tridium.sys.station.Station;

import java.util.logging.Level;

import javax.baja.agent.AgentList;
import javax.baja.nav.BINavNode;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.util.Lexicon;

/**
* Network for the Generic EdgeIo Bridge.
*/
@NiagaraType
@NiagaraProperties
({
  @NiagaraProperty(
    name = "enableCommLossDefaults",
    type = "boolean",
    defaultValue= "true",
    facets = @Facet("BFacets.makeBoolean(\"enabled\", \"disabled\")")
  ),
  @NiagaraProperty(
    name = "commLossTimeout",
    type = "int",
    defaultValue = "8",
    facets = @Facet("BFacets.makeInt(BUnit.getUnit(\"second\"), 8, 3600)")
  ),
  @NiagaraProperty(
    name = "debugLevel",
    type = "int",
    defaultValue = "0",
    flags = Flags.HIDDEN
  ),
  @NiagaraProperty(
      name = "local",
      type = "BEdgeIoDevice",
      defaultValue = "new BEdgeIoDevice()"
    )

})
@NiagaraActions
({
  @NiagaraAction(
    name = "setDriverParam",
    parameterType = "BEdgeIoDriverParams",
    defaultValue = "new BEdgeIoDriverParams()"
  ),
  @NiagaraAction(
    name = "heartbeat",
    flags = Flags.HIDDEN
  )
})
public class BEdgeIoNetwork
  extends BNNetwork
{
/*+ ----------- BEGIN AXWizard-controlled section - DO NOT EDIT ----------- +*/
// BEGIN AXWIZARD PROPERTIES
/**
 * Slot for the {@code enableCommLossDefaults} property.
 * @see #getEnableCommLossDefaults
 * @see #setEnableCommLossDefaults
 */
public static final Property enableCommLossDefaults = newProperty(0, true,BFacets.makeBoolean("enabled", "disabled"));

/**
 * Get the {@code enableCommLossDefaults} property.
 * @see #enableCommLossDefaults
 */
public boolean getEnableCommLossDefaults() { return getBoolean(enableCommLossDefaults); }

/**
 * Set the {@code enableCommLossDefaults} property.
 * @see #enableCommLossDefaults
 */
public void setEnableCommLossDefaults(boolean v) { setBoolean(enableCommLossDefaults, v, null); }

/**
 * Slot for the {@code commLossTimeout} property.
 * @see #getCommLossTimeout
 * @see #setCommLossTimeout
 */
public static final Property commLossTimeout = newProperty(0, 8,BFacets.makeInt(BUnit.getUnit("second"), 8, 3600));

/**
 * Get the {@code commLossTimeout} property.
 * @see #commLossTimeout
 */
public int getCommLossTimeout() { return getInt(commLossTimeout); }

/**
 * Set the {@code commLossTimeout} property.
 * @see #commLossTimeout
 */
public void setCommLossTimeout(int v) { setInt(commLossTimeout, v, null); }

/**
 * Slot for the {@code debugLevel} property.
 * @see #getDebugLevel
 * @see #setDebugLevel
 */
public static final Property debugLevel = newProperty(Flags.HIDDEN, 0,null);

/**
 * Get the {@code debugLevel} property.
 * @see #debugLevel
 */
public int getDebugLevel() { return getInt(debugLevel); }

/**
 * Set the {@code debugLevel} property.
 * @see #debugLevel
 */
public void setDebugLevel(int v) { setInt(debugLevel, v, null); }


public static final Property local = newProperty(0,new BEdgeIoDevice(), null);

public BEdgeIoDevice getLocal() { return (BEdgeIoDevice) get(local);}

public void setLocal(BEdgeIoDevice v) {set(local,v,null);}

// END AXWIZARD PROPERTIES

/**
 * Slot for the {@code setDriverParam} action.
 * @see #setDriverParam(BEdgeIoDriverParams parameter)
 */
public static final Action setDriverParam = newAction(0,new BEdgeIoDriverParams(),null);

/**
 * Invoke the {@code setDriverParam} action.
 */
public void setDriverParam(BEdgeIoDriverParams  parameter) { invoke(setDriverParam, parameter, null); }

/**
 * Slot for the {@code heartbeat} action.
 * @see #heartbeat()
 */
public static final Action heartbeat = newAction(Flags.HIDDEN, null);

/** Invoke the {@code heartbeat} action. */
public void heartbeat() { invoke(heartbeat, null, null); }


  // BEGIN AXWIZARD TYPE
public Type getType() { return TYPE; }

public static final Type TYPE = Sys.loadType(BEdgeIoNetwork.class);
// END AXWIZARD TYPE
/*+ ------------ END AXWIZARD-controlled section --------------------------- +*/

  public BEdgeIoNetwork()
  {
  }

  public String getNetworkName()
  {
    return "EdgeIoNetwork";
  }

  public Type getDeviceFolderType()
  {
    return null;
  }

  public Type getDeviceType()
  {
    return BEdgeIoDevice.TYPE;
  }

  public void changed(Property property, Context context)
  {
    super.changed(property, context);
    if( !isRunning() ) return;
    if( property == enabled )
    {
     checkServiceRunning();
    }else if (property == commLossTimeout || property == enableCommLossDefaults){
      sendDriverParams();
    }
  }

  public final void serviceStarted()
    throws Exception
  {

    super.serviceStarted();
    checkServiceRunning();
  }

  protected void checkServiceRunning()
  {
    try
    {
      if (getEnabled()){
        initService();
      }else{
        shutDownService();
      }
    }
    catch (Exception e)
    {
      log().severe(e.getMessage());
      e.printStackTrace();
    }
  }


  /**
   * Init Service
   */
  private void initService()
    throws Exception
  {
    if( serviceInitialized ) return;

    Station.addSaveListener(saveListener);

    //Start RX on Receive
    BEdgeIoPlatformService service = (BEdgeIoPlatformService)Sys.getService(BEdgeIoPlatformService.TYPE);
    service.driverInit();

    receiver = new EdgeIoReceive(this);
    receiver.start();
    serviceInitialized = true;

    if (isRunning()){
      sendDriverParams();
      initHeartbeat();
    }
  }

  boolean serviceInitialized = false;

  /**
   * Service stopped
   */
  public void serviceStopped()
    throws Exception
  {
    shutDownService();
  }

  private void shutDownService()
    throws Exception
  {
    if( !serviceInitialized )return;

    stopHeartbeat();

    Station.removeSaveListener(saveListener);

    receiver.stop();
    receiver = null;

    serviceInitialized = false;
  }

  /** Disable auto manager. */
  protected boolean useAutoManager()
  {
    return false;
  }

  /** Add nav devices.*/
  public BINavNode[] getNavChildren()
  {
    BINavNode[] kids = super.getNavChildren();
    Array acc = new Array(BINavNode.class);
    acc.add(getLocal());
    for (int i=0; i<kids.length; ++i){
      acc.add(kids[i]);
    }

    return (BINavNode[])acc.trim();
  }

  /** Disable some agents.*/
  public final AgentList getAgents(Context cx)
  {
    AgentList list = super.getAgents(cx);
    list.remove("ndriver:NDeviceManager");
    return list;
  }

  public final void started()
  {
    try { super.started(); } catch (Exception e) { log().severe(e.getMessage()); }
    if( javax.baja.sys.Sys.isStationStarted() ) stationStarted();
  }

  public final void stationStarted()
  {
    exportIoDefaults();
    if (getEnabled()){
      sendDriverParams();
      initHeartbeat();
    }
  }

  /**
   * Send a message to the EdgeIo interface.
   *
   * @param msg Message to send.
   *
   */
  public void sendMessage(EdgeIoMessage msg)
  {
    if (!getEnabled()) return;
    SendMessage sndMsg = new SendMessage(msg);
    try
    {
      postAsync(sndMsg);

    }catch(Throwable e)
    {
      sndMsg.run();
    }
  }

  public class SendMessage
    implements Runnable
  {

    SendMessage(EdgeIoMessage msg)
    {
      this.msg = msg;
    }

    public void run()
    {
      try
      {
        byte[] bytes = msg.toByteArray();
        BEdgeIoPlatformService service = (BEdgeIoPlatformService)Sys.getService(BEdgeIoPlatformService.TYPE);
        printMsgLog(msg, false);
        printMsgByteLog(bytes, bytes.length, false);
        service.write(bytes, bytes.length);
      }
      catch(Exception e)
      {
        Thread.dumpStack();
        log().severe("Error sending message:" + e.getMessage());
      }
    }
    EdgeIoMessage msg;

  }

  private void initHeartbeat(){
    if (ticket != null){
      ticket.cancel();
    }
    ticket = Clock.schedulePeriodically(this, BRelTime.makeSeconds(4), heartbeat, null);
  }

  private void stopHeartbeat(){
    if (ticket != null){
      ticket.cancel();
    }
    ticket = null;
  }

  Clock.Ticket ticket = null;

  public void doHeartbeat()
  {

    EdgeIoMessage msg = new EdgeIoMessage(BEdgeIoMessageTypeEnum.heartBeat);
    sendMessage(msg);
  }

  public void printMsgLog(EdgeIoMessage msg, boolean recv){
    if (log().isLoggable(Level.FINE)){
      System.out.println(debugHdr() + "\n" + (recv ? "rcv:" : "send:") + msg.toTraceString());
    }
  }

  public void printMsgByteLog(byte[] bytes, int len, boolean recv){
    if (log().isLoggable(Level.FINER)){
      System.out.println(debugHdr() + (recv ? "read:" : "write:") + DrByteArrayUtil.toString(bytes, len));
    }
  }

  private String debugHdr(){
    return "[" + getNetworkName() + "]" + BAbsTime.make(System.currentTimeMillis()).toTimeString(showMilliSecs) + "|";
  }

  public void doSetDriverParam(BEdgeIoDriverParams parm){
    setEnableCommLossDefaults(parm.getEnableCommLossDefaults());
    setCommLossTimeout(parm.getCommLossTimeout());
    SetDriverParam msg = new SetDriverParam(parm);
    sendMessage(msg);
  }

  public void sendDriverParams(){
    BEdgeIoDriverParams parm = new BEdgeIoDriverParams();
    parm.setEnableCommLossDefaults(getEnableCommLossDefaults());
    parm.setCommLossTimeout(getCommLossTimeout());
    parm.setDebugLevel(getDebugLevel());
    SetDriverParam msg = new SetDriverParam(parm);
    sendMessage(msg);
  }

  private void exportIoDefaults(){
    IoDefaultUtil.exportIoDefaults(this);
  }

  private final class EdgeIoSaveListener
    implements Station.SaveListener
  {
    public void stationSave()
      throws Exception
    {
      exportIoDefaults();
    }

    public void stationSaveOk()
      throws Exception
    {
    }

    public void stationSaveFail(String cause)
      throws Exception
    {
    }

  }

  private Station.SaveListener saveListener = new EdgeIoSaveListener();
  private EdgeIoReceive receiver;
  public static final BFacets showMilliSecs =
      BFacets.make("showSeconds", BBoolean.TRUE, "showMilliseconds", BBoolean.TRUE);

  public static Lexicon LEX = Lexicon.make(BEdgeIoNetwork.class);
}
