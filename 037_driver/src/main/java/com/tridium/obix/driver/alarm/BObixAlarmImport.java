/*
 * Imports alarms from a remote oBIX alarm feed into the local Niagara alarm database and sends
 * acknowledgements back to the remote side. The owning BObixAlarmDeviceExt is asked to subscribe
 * the feed's href when the component starts or when href changes. subscribeOk and subscribeFail
 * record the outcome. On success, subscribeOk reconciles the open local records for this source
 * with the alarms the watch returns, and processFeed handles later batches. Each remote alarm
 * object becomes a BAlarmRecord through makeAlarm and updateAlarm, keyed by an "href" alarm facet
 * holding its relative URI, and is delivered through the BAlarmService.
 */
package com.tridium.obix.driver.alarm;

import com.tridium.obix.driver.util.BObixSubscription;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.alarm.AlarmDbConnection;
import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BIAlarmSource;
import javax.baja.alarm.BSourceState;
import javax.baja.collection.BITable;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.obix.driver.BObixClient;
import javax.baja.obix.driver.BObixNetwork;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

import obix.Abstime;
import obix.Contract;
import obix.Obj;
import obix.Str;
import obix.Uri;
import obix.Val;

/**
 * BObixAlarmImport models a remote obix alarm feed.  BObixAlarmImport
 * subscribes to a remote alarm watch and converts each alarm into a
 * Niagara alarm record.
 */
public class BObixAlarmImport
  extends BComponent
  implements BIStatus, BIAlarmSource
{

////////////////////////////////////////////////////////////////
// Property "alarmClass"
////////////////////////////////////////////////////////////////

  /**
   * alarmClass property.
   * Default alarm class for incoming alarms.
   * @see BAlarmRecord
   */
  public static final Property alarmClass = newProperty(0, "defaultAlarmClass",
    BFacets.make("fieldEditor", BString.make("alarm:AlarmClassFE"),
                 "uxFieldEditor", BString.make("alarm:AlarmClassEditor")));
  
  /**
   * Get the <code>alarmClass</code> property.
   * Default alarm class for incoming alarms.
   * @see BAlarmRecord
   */
  public String getAlarmClass() { return getString(alarmClass); }
  
  /**
   * Set the <code>alarmClass</code> property.
   * Default alarm class for incoming alarms.
   * @see BAlarmRecord
   */
  public void setAlarmClass(String v) {setString(alarmClass, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "href"
////////////////////////////////////////////////////////////////

  /**
   * oBIX href of alarm feed. Once this is set, the component
   * subscribes to the alarm feed.
   * @see BObixAlarmDeviceExt
   */
  public static final Property href = newProperty(0, "", null);
  
  /**
   * Get the <code>href</code> property.
   * oBIX href of alarm feed. Once this is set, the component
   * subscribes to the alarm feed.
   * @see BObixAlarmDeviceExt
   */
  public String getHref() { return getString(href); }
  
  /**
   * Set the <code>href</code> property.
   * oBIX href of alarm feed. Once this is set, the component
   * subscribes to the alarm feed.
   * @see BObixAlarmDeviceExt
   */
  public void setHref(String v) {setString(href, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "lastReceivedTime"
////////////////////////////////////////////////////////////////

  /**
   * Last received alarm time.
   * @see BAbsTime
   */
  public static final Property lastReceivedTime = newProperty(9, BAbsTime.NULL,
    BFacets.make("showMilliseconds", BBoolean.TRUE));
  
  /**
   * Get the <code>lastReceivedTime</code> property.
   * Last received alarm time.
   * @see BAbsTime
   */
  public BAbsTime getLastReceivedTime() { return (BAbsTime)get(lastReceivedTime); }
  
  /**
   * Set the <code>lastReceivedTime</code> property.
   * Last received alarm time.
   * @see BAbsTime
   */
  public void setLastReceivedTime(BAbsTime v) { set(lastReceivedTime, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "subscription"
////////////////////////////////////////////////////////////////

  /**
   * The subscription property statuses the state of the alarm subscription.
   * @see BObixSubscription
   */
  public static final Property subscription = newProperty(67, BObixSubscription.unsubscribed, null);
  
  /**
   * Get the <code>subscription</code> property.
   * The subscription property statuses the state of the alarm subscription.
   * @see BObixSubscription
   */
  public BObixSubscription getSubscription() { return (BObixSubscription)get(subscription); }
  
  /**
   * Set the <code>subscription</code> property.
   * The subscription property statuses the state of the alarm subscription.
   * @see BObixSubscription
   */
  public void setSubscription(BObixSubscription v) { set(subscription, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "status"
////////////////////////////////////////////////////////////////

  /**
   * Status of component.
   * @see BStatus
   */
  public static final Property status = newProperty(1, BStatus.down, null);
  
  /**
   * Get the <code>status</code> property.
   * Status of component.
   * @see BStatus
   */
  public BStatus getStatus() { return (BStatus)get(status); }
  
  /**
   * Set the <code>status</code> property.
   * Status of component.
   * @see BStatus
   */
  public void setStatus(BStatus v) { set(status, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "faultCause"
////////////////////////////////////////////////////////////////

  /**
   * faultCause property.
   * Description of any faults.
   */
  public static final Property faultCause = newProperty(3, "", null);
  
  /**
   * Get the <code>faultCause</code> property.
   * Description of any faults.
   */
  public String getFaultCause() { return getString(faultCause); }
  
  /**
   * Set the <code>faultCause</code> property.
   * Description of any faults.
   */
  public void setFaultCause(String v) {setString(faultCause, v, null); }
  
////////////////////////////////////////////////////////////////
// Action "ackAlarm"
////////////////////////////////////////////////////////////////

  /**
   * Call the action:
   * ackAlarm.
   * Ack alarm request.
   */
  public static final Action ackAlarm = newAction(0, new BAlarmRecord(), null);
  
  /** Invoke the <code>ackAlarm</code> action. */
  public BBoolean ackAlarm(BAlarmRecord arg) { return (BBoolean)invoke(ackAlarm, arg, null); }
 
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObixAlarmImport.class);

////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

  @Override
  public void changed(Property p, Context cx)
  {
    // Property changes made while the component is stopped never touch the subscription; started()
    // subscribes then instead.
    if (isRunning())
    {
      // The decoding context is skipped, so loading a saved href does not start a second
      // subscription on top of the one started() makes.
      if ((cx != Context.decoding) && (p == href))
      {
        getLog().trace("Alarm subject href changed - " + toPathString());
        // subscribedHref is only set by subscribeOk, so the old feed is dropped only if a
        // subscription to it was once accepted; the new href is then subscribed even when it is
        // empty.
        if (subscribedHref != null) getObixAlarmDeviceExt().unsubscribe(subscribedHref, this, cx);
        getObixAlarmDeviceExt().subscribe(getHref(), this, cx);
      }
    }
    super.changed(p, cx);
  }
  
////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public BBoolean doAckAlarm(BAlarmRecord alarm)
  {
    // Returns TRUE only when the record ends up acked. The two early returns skip routing, while
    // every other path, including exceptions, routes the record so the local database sees the
    // outcome.
    try
    {
      getLog().trace("AckAlarm (" + getHref() + ") " + alarm.toSummaryString());
      
      // The ackHref facet is filled by updateAlarm from the remote alarm's "ack" child; without it
      // there is no remote operation to invoke.
      BString ackRef = (BString)alarm.getAlarmFacet("ackHref");
      if (ackRef == null)
      {
        getLog().error("No href for alarm: " + alarm.toSummaryString());
        return BBoolean.FALSE;
      }
      
      // The request is an obix:AlarmAckIn object whose single ackUser child carries the user
      // already stored on the record.
      Uri op = new Uri(ackRef.getString());
  
      Obj arg = new Obj();
      arg.setIs(new Contract("obix:AlarmAckIn"));
  
      Str user = new Str();
      user.setName("ackUser");
      user.setStr(alarm.getUser());
      arg.add(user);
  
      Obj alarmOut = getObixClient().obixInvoke(op, arg);
      if (alarmOut == null)
      {
        getLog().error("Empty response for ack: " + alarm.toSummaryString());
        return BBoolean.FALSE;
      }
      // A remote error, or a reply with no "alarm" child, puts the record back to unacked so the
      // local state does not claim an ack the server refused.
      if (alarmOut.isErr())
      {
        getLog().error(alarmOut.toDisplayString());
        alarm.setAckState(BAckState.unacked);
      }
      else
      {
        // The returned alarm is merged through updateAlarm(BAlarmRecord, Obj), whose ackTimestamp
        // handling sets the state to acked when the server reports a positive ack time.
        Obj res = alarmOut.get("alarm");
        if (res == null)
        {
          getLog().error("Empty response for ack: " + alarm.toSummaryString());
          alarm.setAckState(BAckState.unacked);
        }
        else
          updateAlarm(alarm, res);
      }
    }
    catch(Exception x)
    {
      getLog().error("AckAlarm (" + getHref() + ")", x);
      alarm.setAckState(BAckState.unacked);
    }
  
    // Send result back
    route(alarm);
    // Example: if the server answers with an alarm whose ackTimestamp is 0, the ack state is left
    // as it was before, so the result reflects that state rather than the request.
    return BBoolean.make(alarm.getAckState() == BAckState.acked);
  }
  
////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public Type getDeviceExtType()
  {
    // Identifies the device extension type this import belongs to.
    return BObixAlarmDeviceExt.TYPE;
  }
  
  /**
   * The log, the client and the network are all reached through the owning device ext, so these
   * calls fail with IllegalStateException when the component has no such ancestor.
   */
  public Log getLog()
  {
    return getObixAlarmDeviceExt().getLog();
  }

  public BObixClient getObixClient()
  {
    return getObixAlarmDeviceExt().getObixClient();
  }
  
  /**
   * The result is cached in deviceExt until stopped() clears it. Any ancestor counts, not only the
   * direct parent.
   */
  public BObixAlarmDeviceExt getObixAlarmDeviceExt()
  {
    if (deviceExt != null)
      return deviceExt;
    // Walk up the parents to find the owning alarm device ext
    BComplex p = getParent();
    for (; p != null; p = p.getParent())
      if (p instanceof BObixAlarmDeviceExt) {
        deviceExt = (BObixAlarmDeviceExt)p;
        return deviceExt;
      }
    throw new IllegalStateException();
  }
  
  /**
   * Return the obix network.
   */
  public BObixNetwork getObixNetwork()
  {
    return getObixClient().getObixNetwork();
  }
  
  /**
   * Post an action to the network.
   */
  @Override
  public IFuture post(Action action, BValue arg, Context cx)
  {
    // Actions such as ackAlarm are queued on the network's queue instead of running on the
    // caller's thread. Callers always receive null rather than a future to wait on.
    getObixNetwork().enqueue(new Invocation(this, action, arg, cx));
    return null;
  }
  
////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////
  
  @Override
  public void started() throws Exception
  {
    // Dropping the cached source ord lets asSource rebuild it from the current slot path after a
    // move or rename.
    source    = null;

    // Subscribe to alarms
    BObixAlarmDeviceExt ext = getObixAlarmDeviceExt();
    // Subscription is left to the ext when it is not attached yet.
    if (ext.isAttached())
      ext.subscribe(getHref(), this, null);
  }
  
  public void stopped()
    throws Exception
  {
    // The unsubscribe uses subscribedHref rather than the current href, because the href property
    // may have changed since the feed was subscribed.
    if (getSubscription().isSubscribed())
      getObixAlarmDeviceExt().unsubscribe(subscribedHref, this, null);

    deviceExt = null;
    super.stopped();
  }
  
////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////
 
  protected BOrdList asSource()
  {
    // The ord list naming this component is built lazily, reused by every record that setSource
    // creates, and reset in started().
    if (source == null)
      source = BOrdList.make(getSlotPathOrd());
    return source;
  }
  
  /**
   * Scans every record in the alarm database, not only this source's, and returns a copy of the
   * first whose href facet matches, or null. The copy means later edits reach the database only
   * when routed. Both the cursor and the connection are closed by try-with-resources.
   */
  protected BAlarmRecord getExistingRecord(String href)
    throws Exception
  {
    try (AlarmDbConnection conn = svc().getAlarmDb().getDbConnection(null);
        Cursor<BAlarmRecord> c = conn.scan()) {
      while (c.next())
      {
        BAlarmRecord rec = c.get();
        String recHref = getHref(rec);
        if (recHref != null && recHref.equals(href))
          return (BAlarmRecord)rec.newCopy(true);
      }
    }
    return null;
  }
  
  /**
   * Used by subclasses to name another component, such as a control point, as the alarm source.
   */
  protected BOrdList makeSource(BComponent c)
  {
    return BOrdList.make(c.getSlotPathOrd());
  }
  
  /**
   * Handles one batch of feed updates. The receive time is stamped before parsing, even when the
   * batch is empty or fails.
   */
  protected void processFeed(Obj feed)
  {
    setLastReceivedTime(Clock.time());
    
    BObixClient client = getObixClient();
    
    // Process all incoming alarms
    Obj[] alarms = feed.list();
    try
    {
      
      int len = alarms.length;
      Obj alarm = null;
      for(int i = 0; i < len; ++i)
      {
        alarm = alarms[i];

        // Construct an alarm record
        BAlarmRecord incoming = makeAlarm(alarm);

        // Get its relative uri
        String href = client.getRelativeUri(alarm.getHref()).get();
        BAlarmRecord existing = getExistingRecord(href);
        String sourceStation;
        BString bSrcStation = ((BString)incoming.getAlarmFacet("sourceStation"));
        
        // Alarms whose sourceStation facet names this station are skipped, so an alarm that
        // originated here and comes back through the remote feed is not imported again.
        if(bSrcStation != null && (sourceStation = bSrcStation.getString()).equals(Sys.getStation().getStationName()))        
        {				  
          getLog().trace("Duplicate alarm: skipping alarm processing for alarm " + alarm.toString());
        }
        else
        {
          if (existing == null)
          {
            getLog().trace("Alarm received - " + alarm.toString());
            route(incoming);
          }
          // Replace our alarm and reroute
          else
          {
            // New alarms are routed as built. Known alarms are rerouted only if a compared field
            // differs and shouldRoute agrees. This class always agrees, while subclasses can veto,
            // for example for an ack notification on an already acknowledged record.
            if(!equivalent(existing, incoming))
            {
              if(shouldRoute(existing, incoming))
              {
               existing = (BAlarmRecord) existing.newCopy(true);
               getLog().trace("Alarm being updated - " + alarm.toString());
               // The record-to-record merge keeps the existing record's uuid, so routing replaces
               // the stored alarm instead of adding a second one.
               route(updateAlarm(existing, incoming));
              }
            }
          }
        }
      }
    }
    catch(Exception x)
    {
      // One failing alarm aborts the rest of the batch; the alarms already routed stay routed.
      getLog().error("Receiving alarm event", x);
    }
  }
  
  /**
   * Example: client "Remote1" and import "Alarms" give the sourceName facet "Remote1-Alarms". The
   * obj argument is unused here, but overrides may use it to choose another source.
   */
  protected void setSource(BAlarmRecord rec, Obj obj)
    throws Exception
  {
    rec.addAlarmFacet("sourceName", BString.make(getObixClient().getName() + "-" + getName()));
    rec.setSource(asSource());
  }
  
  /**
   * Hook for subclasses; returning false suppresses the update of an existing record in
   * processFeed.
   */
  protected boolean shouldRoute(BAlarmRecord existing, BAlarmRecord incoming)
  {
    return true;
  }
  
  /**
   * Besides logging, this leaves the component unsubscribed and in fault, with the cause text
   * shown in faultCause.
   */
  protected void subscribeFail(String cause)
  {
    getLog().error("Subscribe failure (" + cause + ") " + toPathString());
    setSubscription(BObixSubscription.unsubscribed);
    setStatus(BStatus.fault);
    setFaultCause(cause);
  }

  protected void subscribeOk(Obj watchOut)
  {
    try
    {
      // Recorded before the reconciliation, so the catch block below can unsubscribe even when
      // reconciliation fails part way.
      subscribedHref = getHref();
      getLog().trace("Subscribe success - " + getHref());

      // Grab our current alarm set - for recovery synchronization
      Map existing = getOpenAlarms();
      getLog().trace("Existing record count = " + existing.size());
      
      // Get the pending alarms and look for updates to any existing
      Map incoming = getAlarms(watchOut);
      getLog().trace("Incoming record count = " + incoming.size());

      // Look for and process changes to existing records
      Iterator i = existing.keySet().iterator();
      int closed = 0;
      int updated = 0;
      while (i.hasNext())
      {
        String key = (String)i.next();
        BAlarmRecord existingRec = (BAlarmRecord)existing.get(key);
        BAlarmRecord remoteRec   = (BAlarmRecord)incoming.get(key);
        // A local alarm that is still open but missing from the remote set is treated as cleared
        // remotely, so it is closed locally as acked and normal.
        if (remoteRec == null)
        {
          closed++;
          close(existingRec);
          continue;
        }
        if (equivalent(existingRec, remoteRec))
          continue;
        
        updated++;
        // Local records that differ take the remote values but keep their own uuid.
        route(updateAlarm(existingRec, remoteRec));
      }

      // Look for and process any remote records we don't know about
      i = incoming.keySet().iterator();
      int newRecords = 0;
      while (i.hasNext())
      {
        String key = (String)i.next();
        // Remote alarms already matched in the first pass are skipped here.
        if (existing.get(key) != null)
          continue;

        BAlarmRecord remoteRec   = (BAlarmRecord)incoming.get(key);
        // Remote alarms that are already closed and unknown locally are not imported, so only open
        // alarms are created on resubscription.
        if (!remoteRec.isOpen())
          continue;
        
        route(remoteRec);
        newRecords++;
      }
      getLog().trace("Existing records closed = " + closed);
      getLog().trace("Existing records updated = " + updated);
      getLog().trace("New open records = " + newRecords);
      
      // Update state
      setSubscription(BObixSubscription.subscribed);
      // Status goes to ok only after every record has been reconciled.
      setStatus(BStatus.ok);
      setFaultCause("");          
    }
    catch(Exception x)
    {
      // Any failure turns the whole subscription into a fault and releases it with the ext.
      getLog().error("Failure creating subscription", x);
      subscribeFail(x.toString());
      getObixAlarmDeviceExt().unsubscribe(subscribedHref, this, null);
    }
  }
  
  protected void unsubscribe()
  {
    setSubscription(BObixSubscription.unsubscribed);
    // Marks the current status as down instead of replacing it, so other status flags such as
    // fault are kept.
    setStatus(BStatus.makeDown(getStatus(), true));
    if (isRunning())
      getLog().trace("Unsubscribed - " + getHref());
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  static Uri ACK_ALARM       = new Uri("obix:AckAlarm");
  /**
   * Contracts tested by updateAlarm: obix:AckAlarm makes an ack required, and obix:StatefulAlarm
   * starts the record offnormal.
   */
  static Uri STATEFUL_ALARM  = new Uri("obix:StatefulAlarm");

////////////////////////////////////////////////////////////////
// Utilities
////////////////////////////////////////////////////////////////
  
  private void close(BAlarmRecord rec)
  {
    // Closing is purely local: the record becomes acked at the current time and returns to normal,
    // then is routed.
    rec.setAckState(BAckState.acked);
    rec.setAckTime(Clock.time());
    rec.setSourceState(BSourceState.normal);
    route(rec);
  }
    
  /**
   * Null-safe equality: two nulls are equal, and one null is never equal to a value.
   */
  private boolean equal(Object o1, Object o2)
  {
    if (o1 == null) 
      return (o2 == null);
    if (o2 == null)
      return false;
    return o1.equals(o2);
  }
  
  /**
   * The fields checked match those updateAlarm copies, except ack state, which is compared only
   * through ack time.
   */
  private boolean equivalent(BAlarmRecord local, BAlarmRecord remote)
  {
    if (!local.getTimestamp().equals(remote.getTimestamp()))
      return false;

    if (local.getAckRequired() != remote.getAckRequired())  
      return false;

    if (!local.getSourceState().equals(remote.getSourceState()))  
      return false;

    if (!local.getNormalTime().equals(remote.getNormalTime()))  
      return false;

    if (!local.getAckTime().equals(remote.getAckTime()))  
      return false;

    if (!equal(local.getUser(), remote.getUser()))
      return false;

    // Remote facets are merged over local ones. If the result equals the local set, the remote
    // side adds or changes no value; keys found only locally never make the records differ.
    BFacets tmp = BFacets.make(local.getAlarmData(),  remote.getAlarmData());
    if (!local.getAlarmData().equals(tmp))
      return false;
      
    return true;
  }

  /**
   * Builds remote records keyed by href. Because the loop runs from the last alarm to the first,
   * the earliest alarm in the list wins when two share an href.
   */
  private Map getAlarms(Obj feed)
  {
    TreeMap ret = new TreeMap();
    Obj[] alarms = feed.list();
    int i=alarms.length;
    while(--i>=0)
    {
      BAlarmRecord rec = makeAlarm(alarms[i]);
      ret.put(getHref(rec), rec);      
    }
    return ret;
  }
  
  /**
   * Returns the href alarm facet as a plain string, or null when the record has none.
   */
  private String getHref(BAlarmRecord rec)
  {
    BString ret = (BString)rec.getAlarmFacet("href");
    if (ret != null)
      return ret.getString();
    return null;
  }
  
  /**
   * Only open records whose source equals this import's own ord are returned. Values are copies,
   * so reconciliation can change them before routing.
   */
  private Map getOpenAlarms()
    throws Exception
  {
    TreeMap ret = new TreeMap();

    try (AlarmDbConnection conn = svc().getAlarmDb().getDbConnection(null);
        Cursor<BAlarmRecord> c = conn.getAlarmsForSource(asSource())) {
      BAlarmRecord rec = null;
      while (c.next())
      {
        rec = c.get();
        if (!rec.isOpen())
          continue;
        ret.put(getHref(rec), rec.newCopy(true));
      }
    }

    return ret;
  }
  
  /**
   * Values use their oBIX encoding, refs use their string form, and other objects use their
   * display string.
   */
  private String getVal(Obj obj)
  {
    if (obj.isVal())
      return ((Val)obj).encodeVal();
    if (obj.isRef())
      return obj.toString();
    return obj.toDisplayString();
  }
  
  private BAlarmRecord makeAlarm(Obj obj)
  {
    // Each call creates a random uuid. It is replaced only when the remote object carries a
    // niagara-uuid string child.
    BAlarmRecord ret = new BAlarmRecord(BUuid.make());
    return updateAlarm(ret, obj);
  }
  
  private void route(BAlarmRecord alarm)
  {
    // Null records are ignored.
    if (alarm == null)
      return;
    
    svc().routeAlarm(alarm);
  }
 
  private BAlarmService svc()
  {
    // The service is cached in a static field shared by every import and is looked up again once
    // it stops running. If the lookup fails, the error is logged and the previous value is
    // returned.
    if ((service != null) && service.isRunning())
      return service;
    try
    {
      service = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    }
    catch (ServiceNotFoundException snfe)
    {
      getLog().error("Cannot find AlarmService", snfe);
    }

    return service;
  }
  
  /**
   * Copies each compared field and the ack state from remote into local, and merges alarm data
   * with remote values overriding. The local uuid and source are kept.
   */
  private BAlarmRecord updateAlarm(BAlarmRecord local, BAlarmRecord remote)
  {
    if (local.getAckRequired() != remote.getAckRequired()) 
      local.setAckRequired(remote.getAckRequired());

    if (!local.getAckTime().equals(remote.getAckTime()))
      local.setAckTime(remote.getAckTime());

    if (!local.getAckState().equals(remote.getAckState()))
      local.setAckState(remote.getAckState());

    if (!local.getNormalTime().equals(remote.getNormalTime()))  
      local.setNormalTime(remote.getNormalTime());

    if (!local.getSourceState().equals(remote.getSourceState()))  
      local.setSourceState(remote.getSourceState());

    if (!local.getTimestamp().equals(remote.getTimestamp()))
      local.setTimestamp(remote.getTimestamp());

    if (!equal(local.getUser(), remote.getUser()))
      local.setUser(remote.getUser());

    local.setAlarmData(BFacets.make(local.getAlarmData(),  remote.getAlarmData()));
    
    return local;
  }
  
  /**
   * Fills a record from one oBIX alarm object. Defaults such as alarm class, ack requirement and
   * source state are set first, so the child elements processed afterwards can override them.
   */
  private BAlarmRecord updateAlarm(BAlarmRecord rec, Obj obj)
  { 
    // Add the href
    BObixClient clnt = getObixClient();
    // The href facet is the key used by getExistingRecord, getAlarms and getOpenAlarms to match
    // local and remote alarms.
    rec.addAlarmFacet("href", BString.make(clnt.getRelativeUri(obj.getHref()).get()));
    
    try
    {
      setSource(rec, obj);
    }
    catch(Exception e)
    {
      // A failure to set the source does not stop the import; the record continues without a
      // source.
      e.printStackTrace();
    }
   
    // The object's display text becomes the msgText facet.
    if(obj.getDisplay() != null)
    {
      rec.addAlarmFacet("msgText", BString.make(obj.getDisplay()));
    }
  
    // The import's default alarm class applies unless a recognised notificationClass child
    // replaces it.
    rec.setAlarmClass(getAlarmClass());
  
    // Ack oriented
    if (obj.is(ACK_ALARM))
    {
      // Ack-required alarms start unacked; a positive ackTimestamp child can later mark them
      // acked.
      rec.setAckRequired(true);
      rec.setAckState(BAckState.unacked);
    }
    else
      rec.setAckRequired(false);
  
    // Offnormal/high/low oriented
    if (obj.is(STATEFUL_ALARM))
      rec.setSourceState(BSourceState.offnormal);
    else
      rec.setSourceState(BSourceState.normal);
      
    // Store obix:Alarm attributes
  
    rec.addAlarmFacet("feedName", BString.make(getName()));
    // Children are processed from last to first. Null children are ignored. Named timestamps
    // update the record's own fields, ackUser, ack, niagara-uuid and notificationClass are handled
    // specially, and every other child is stored under its escaped name as a string facet.
    Obj[] kids = obj.list();
    int i = kids.length;
    while (--i >= 0)
    {
      String name = kids[i].getName();
      if (kids[i].isNull())
        continue;
        
      if (name.equals("timestamp"))
      {
        // A timestamp child that is not an abstime is kept as a string facet, leaving the record's
        // creation time in place.
        if (kids[i].isAbstime())
        {
          // Set obix timestamp to niagara's as well
          long millis = ((Abstime)kids[i]).getMillis();
          rec.setTimestamp(BAbsTime.make(millis));
        }
        else
        {
          rec.addAlarmFacet("timestamp", BString.make(getVal(kids[i])));        
        }
      }
      else if (name.equals("normalTimestamp"))
      {
        if (kids[i].isAbstime())
        {
          long millis = ((Abstime)kids[i]).getMillis();
          // A normal timestamp also forces the normal state, overriding the offnormal state set
          // for stateful alarms.
          rec.setNormalTime(BAbsTime.make(millis));
          rec.setSourceState(BSourceState.normal);
        }
        else
          rec.addAlarmFacet("normalTimestamp", BString.make(getVal(kids[i])));        
      }
      else if (name.equals("ackTimestamp"))
      { 
        // Example: ackTimestamp with 0 millis leaves both ack time and ack state unchanged, so an
        // AckAlarm stays unacked.
        if (kids[i].isAbstime())
        {          
          long millis = ((Abstime)kids[i]).getMillis();
          // ignore non-positive ack times
          if(millis > 0)
          {
            rec.setAckTime(BAbsTime.make(millis));
            rec.setAckState(BAckState.acked);
          }
        }
        else
          rec.addAlarmFacet("ackTimestamp", BString.make(getVal(kids[i])));        
      }
      else if (name.equals("ackUser"))
        rec.setUser(getVal(kids[i]));
      else if (name.equals("ack"))
        rec.addAlarmFacet("ackHref", BString.make(clnt.getRelativeUri(kids[i].getHref()).get()));
      else if (name.equals("niagara-uuid") && kids[i].isStr())
        rec.setUuid(BUuid.make(((Str)kids[i]).getStr()));        
      else if (name.equals("notificationClass"))
      {
        // Example: if "Critical" is not a local alarm class and the lookup resolves it to
        // defaultAlarmClass, the child is ignored and the import's own class stays.
        String acName = getVal(kids[i]);
        BAlarmClass ac;
        ac = svc().lookupAlarmClass(acName);
        if (ac.getName().equals("defaultAlarmClass") && !acName.equals("defaultAlarmClass"))
          continue;
        rec.setAlarmClass(acName);
      }
      // Escape all other attribute names and save in AlarmData
      else
        rec.addAlarmFacet(SlotPath.escape(name), BString.make(getVal(kids[i])));
    }

    return rec;
  }
  
////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private BObixAlarmDeviceExt deviceExt = null;
  /**
   * Static, so a single service reference serves all imports in the station.
   */
  private static BAlarmService service = null;
  /**
   * Cached ord list returned by asSource, reset in started().
   */
  private BOrdList source = null;
  /**
   * Href last accepted by subscribeOk. It is protected so subclasses can match alarm hrefs against
   * it.
   */
  protected String subscribedHref = null;

}
