/*
 * Keeps the alarm imports below this extension fed through one obix watch on the parent client.
 * attach and subscribe(href, ...) queue imports by href in pendingSubscribe, unsubscribe(href,
 * ...) queues them in pendingUnsubscribe, and each then invokes the subscribe action, which post
 * hands to the network queue. doSubscribe drains the unsubscribe queue and then the subscribe
 * queue, creating the watch the first time it is needed and recording each href's owner in
 * subscriptions. Watch callbacks then send each update to the import that owns its href, and a
 * closed watch is dropped and reported to the client as a ping failure. Acknowledgements go to the
 * child named by the alarm's feedName facet, and routing alarms is not supported.
 */
package com.tridium.obix.driver.alarm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.driver.alarm.BAlarmDeviceExt;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.obix.driver.BObixClient;
import javax.baja.obix.driver.BObixNetwork;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

import obix.Obj;
import obix.Uri;
import obix.io.ObixEncoder;
import obix.net.SessionWatch;
import obix.net.WatchListener;

/**
 * BObixAlarmDeviceExt is the alarm device extension of an obix client.
 */

@NiagaraType
@NiagaraProperties({
    @NiagaraProperty(
        name = "alarmClass",
        type = "String",
        defaultValue = "defaultAlarmClass",
        override = true,
        facets = {
            @Facet(name = "BFacets.FIELD_EDITOR",
                value = "BString.make(\"alarm:AlarmClassFE\")"),
            @Facet(name = "BFacets.UX_FIELD_EDITOR",
                value = "BString.make(\"alarm:AlarmClassEditor\")")
        },
        flags = 6
    ),
    @NiagaraProperty(
        name = "watchInterval",
        type = "baja:RelTime",
        defaultValue = "BRelTime.makeSeconds(2)",
        facets = {
            @Facet(name = "BFacets.SHOW_MILLISECONDS", value = "true")
        }
    ),
    @NiagaraProperty(
        name = "watchUri",
        type = "String",
        defaultValue = "",
        flags = 3
    ),
    @NiagaraProperty(
        name = "debugWatch",
        type = "boolean",
        defaultValue = "false"
    )
})
@NiagaraActions(
    {
        @NiagaraAction(
            name = "getClient",
            returnType = "baja:Ord",
            flags = 4
        ),
        @NiagaraAction(
            name = "submitAlarmDiscoveryJob",
            returnType = "baja:Ord",
            flags = 4
        ),
        @NiagaraAction(
            name = "subscribe",
            flags = 20
        )
    }
)
public class BObixAlarmDeviceExt
    extends BAlarmDeviceExt
    implements WatchListener {

  public static final Property alarmClass = newProperty(6, "defaultAlarmClass",
      BFacets.make(BFacets.make(BFacets.FIELD_EDITOR, BString.make("alarm:AlarmClassFE")),
          BFacets.make(BFacets.UX_FIELD_EDITOR, BString.make("alarm:AlarmClassEditor"))));

  // Poll period of the watch; the lease is derived from it whenever the watch is created or this
  // value changes.
  public static final Property watchInterval = newProperty(0, BRelTime.makeSeconds(2), BFacets.make(BFacets.SHOW_MILLISECONDS, true));

    /*- 
   * Get the watchInterval property.
   * @see #watchInterval
   */
  public BRelTime getWatchInterval() { return (BRelTime)get(watchInterval); }

    /*- 
   * Set the watchInterval property.
   * @see #watchInterval
   */
  public void setWatchInterval(BRelTime v) { set(watchInterval, v, null); }

    // Holds the href of the current watch, set when performSubscribe creates it and reset to empty
    // when the watch closes or the extension detaches.
    public static final Property watchUri = newProperty(3, "", null);

      /*- 
     * Get the watchUri property.
     * @see #watchUri
     */
    public String getWatchUri() { return getString(watchUri); }

      /*- 
     * Set the watchUri property.
     * @see #watchUri
     */
    public void setWatchUri(String v) { setString(watchUri, v, null); }

    // When true, every watch update is written to standard output by debug.
    public static final Property debugWatch = newProperty(0, false, null);

      /*- 
     * Get the debugWatch property.
     * @see #debugWatch
     */
    public boolean getDebugWatch() { return getBoolean(debugWatch); }

      /*- 
     * Set the debugWatch property.
     * @see #debugWatch
     */
    public void setDebugWatch(boolean v) { setBoolean(debugWatch, v, null); }

    public static final Action getClient = newAction(4,null);

      /*- 
     * Invoke getClient.
     */
    public BOrd getClient() { return (BOrd)invoke(getClient, null, null); }

    public static final Action submitAlarmDiscoveryJob = newAction(4,null);

      /*- 
     * Invoke submitAlarmDiscoveryJob.
     */
    public BOrd submitAlarmDiscoveryJob() { return (BOrd)invoke(submitAlarmDiscoveryJob, null, null); }

    // Drives both subscription queues; invoking it runs doSubscribe through post, so callers only
    // queue work and return.
    public static final Action subscribe = newAction(20,null);

      /*- 
     * Invoke subscribe.
     */
    public void subscribe() { invoke(subscribe, null, null); }

  ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObixAlarmDeviceExt.class);

    // The flag is set before the action is invoked because doSubscribe returns without doing
    // anything while attached is false.
    public void attach() {
        attached = true;
        BObixAlarmImport[] proxies = getProxies();
        synchronized( mutexSubscribe ) {
          // Keyed by href, so imports sharing an href collapse to one entry; walking backwards
          // leaves the one found earliest by getProxies as the entry that is kept.
          for (int i=proxies.length; --i>=0;)
            pendingSubscribe.put(proxies[i].getHref(), proxies[i]);
        }
        subscribe();
    }

    @Override
    public void changed( Obj obj ) {
        // The receive time and the pingOk below are updated even when no import claims the href.
        setLastReceivedTime(Clock.time());
        debug(obj);
        BObixAlarmImport proxy;
        synchronized( subscriptions ) {
          // Read under the subscriptions lock that performSubscribe, performUnsubscribe and detach
          // use when changing the map.
          proxy = (BObixAlarmImport)subscriptions.get(obj.getHref().get());
        }
        if ( proxy == null )
            getLog().warning("No recipient for " + obj.toDisplayString());
        else proxy.processFeed(obj);
        getObixClient().pingOk();
    }

    @Override
    public void changed(Property p, Context cx) {
        super.changed(p, cx);
        if (!isRunning()) return;
        if (p.equals(watchInterval) ) {
            try {
                if ( watch != null ) {
                    long millis = getWatchInterval().getMillis();
                    long lease = watch.getLease();
                    // The lease is at least twice the poll period and at least the current lease
                    // plus the client's safety factor; for example an interval of 2000 ms, a lease
                    // of 60000 ms and a factor of 10000 ms give max(4000, 70000) = 70000 ms.
                    long safeLease = Math.max(millis*2L, lease + getObixClient().getWatchSafetyFactor().getMillis());
                    watch.setLease(safeLease);
                    watch.setPollPeriod(millis);
                }
            }
            catch( Exception e ) { throw new LocalizableRuntimeException("obix", "Invalid watch interval:" + getWatchInterval(), e); }
        }
    }

    /**
     * Called when watch is closed.
     */
    public void closed( SessionWatch toClose ) {
        // Only the extension's own watch is cleared; the next performSubscribe then builds a new
        // one.
        if ( toClose == watch ) {
            watch = null;
            setWatchUri("");
            getLog().trace("Watch closed " + toClose.getWatchObj().getHref().get());
            BObixClient client = getObixClient();
            // A ping failure is reported only while the client is engaged, so a watch closed
            // during shutdown does not mark the client as failed.
            if (client.getState().isEngaged())
              client.pingFail("Alarm watch unexpectedly closed.");
        }
        else getLog().warning("Unknown watch closed " + toClose.getWatchObj().getHref().get());
    }

    public void detach() {
        // Every import is told to unsubscribe before the map is cleared and the server watch is
        // deleted; attached is reset last so later subscribe requests stay queued but do nothing.
        for(Iterator i=subscriptions.values().iterator(); i.hasNext();) {
            BObixAlarmImport p = (BObixAlarmImport)i.next();
            p.unsubscribe();
        }
        synchronized( subscriptions ) { subscriptions.clear(); }
        if ( watch != null ) {
            watch.delete();
            watch = null;
            setWatchUri("");
        }
        attached = false;
    }

    public BBoolean doAckAlarm(BAlarmRecord alarm) throws Exception {
        // The feedName facet names the child slot that imported the alarm.
        BString feedName = (BString) alarm.getAlarmFacet("feedName");
        if (feedName != null) {
            BObixAlarmImport feed = (BObixAlarmImport) this.get(feedName.getString());
            // A missing child returns FALSE instead of throwing, while a missing facet throws.
            if (feed != null){
                return feed.doAckAlarm(alarm);
            }
            else
                return BBoolean.FALSE;
        }
        else
            throw new BajaRuntimeException("Cannot find feedName to acknowledge alarm!");
    }

    public BOrd doGetClient()
    {
        return getObixClient().getSlotPathOrd();
    }

    public void doRouteAlarm(BAlarmRecord alarm) throws Exception {
        throw new RuntimeException("Not supported.");
    }

    public BOrd doSubmitAlarmDiscoveryJob(Context cx)
    {
        // Discovery starts from the client's lobby child, and the returned ord refers to the
        // submitted job.
        BObixAlarmDiscoveryJob job = new BObixAlarmDiscoveryJob(this, getObixClient().get("lobby"));
        return job.submit(cx);
    }

    public void doSubscribe() {
      synchronized( mutexSubscribe ) {
        // Only one run at a time; requests that arrive meanwhile stay in the pending maps and the
        // finally block starts another run.
        if ( subscribing ) return; // skip if already in process
        if (!isRunning()) return;
        if (!attached) return;
        subscribing = true;
      }
      try {
        // Unsubscribing first frees an href released by one import before another import asks for
        // it, so that import is not rejected as already subscribed.
        performUnsubscribe();
        performSubscribe();
      }
      finally {
        subscribing = false;
        // Re-invoking while either queue still holds entries keeps calling subscribe until a run
        // finds both queues empty.
        if ( pendingSubscribe.size() > 0 ) subscribe();
        else if ( pendingUnsubscribe.size() > 0 ) subscribe();
      }
    }

    public Type getAlarmImportType() {
      return BObixAlarmImport.TYPE;
    }

    public Type getDeviceType() {
      return BObixClient.TYPE;
    }


    public Log getLog() {
      if (log == null) {
        try {
          // The log name is the client's log name plus "-Alarms"; if that lookup throws, the
          // client's own log is used.
          log = Log.getLog(getObixClient().getLog().getLogName() + "-Alarms");
        }
        catch(Exception x) {
          log = getObixClient().getLog();
        }
      }
      return log;
    }

    // Assumes the parent is an obix client; every call that reaches the client or network depends
    // on this cast.
    public BObixClient getObixClient() { return (BObixClient)getParent(); }
    public BObixNetwork getObixNetwork() { return getObixClient().getObixNetwork(); }
    public boolean isAttached() { return attached; }
    public boolean isChildLegal(BComponent comp) { return true; }

    public IFuture post(Action action, BValue arg, Context cx) {
        // The invocation runs later on the network's queue, and callers receive no future.
        getObixNetwork().enqueue( new Invocation(this, action, arg, cx));
        return null;
    }

    @Override
    public void spy(SpyWriter out) throws Exception {
        super.spy(out);
        out.startProps();
        out.trTitle("ObixAlarmDeviceExt", 2);
        out.prop("attached", attached);
        out.prop("debugger", debugger);
        out.prop("log", getLog().getLogName());
        out.prop("pendingSubscribe", pendingSubscribe);
        out.prop("pendingUnsubscribe", pendingUnsubscribe);
        out.prop("subscribing", subscribing);
        out.prop("subscriptions", subscriptions);
        out.prop("watch", watch);
        out.endProps();
    }

    public void subscribe(String href, BObixAlarmImport ext, Context cx) {
      synchronized(mutexSubscribe ) {
        // A second request for the same href before the next run replaces the first.
        pendingSubscribe.put(href, ext);
      }
      subscribe();
    }

    public void unsubscribe(String href, BObixAlarmImport ext, Context cx) {
      // Guarded by its own lock, so unsubscribe requests do not wait on the subscribe lock.
      synchronized(mutexUnsubscribe) {
        pendingUnsubscribe.put(href, ext);
      }
      subscribe();
    }

    protected void performSubscribe() {
      TreeMap tmp = null;
      synchronized( mutexSubscribe ) {
        if (pendingSubscribe.size() > 0) {
          // The queue is swapped for a new map under the lock, so requests that arrive during this
          // run go into the fresh map and are handled by the next run.
          tmp = pendingSubscribe;
          pendingSubscribe = new TreeMap();
        }
        else return;
      }
      synchronized( mutexSubscribe ) {
        // The watch is created lazily on the first batch and reused afterwards, until it closes or
        // the extension detaches.
        if ( watch == null ) {
          try {
            long millis = getWatchInterval().getMillis();
            watch = getObixClient().makeWatch(getName(), millis, this);
            long lease = watch.getLease();
            long safeLease = Math.max(millis*2L, lease + getObixClient().getWatchSafetyFactor().getMillis());
            watch.setLease(safeLease);
            watch.setPollPeriod(millis);
            setWatchUri(watch.getWatchObj().getHref().get());
            getLog().trace("Watch created " + watch.getWatchObj().getHref().get());
          }
          catch(Exception x) {
            // A failed creation leaves watch null, which fails every import in this batch below.
            getLog().error("Watch creation failed", x);
          }
        }
      }
      BObixAlarmImport proxy = null;
      Iterator i = tmp.values().iterator();
      // without a watch every pending proxy fails and the iterator is used up
      if ( watch == null ) {
        // This loop uses up the iterator, so the subscribe loop that follows adds nothing when
        // there is no watch.
        while (i.hasNext()) {
          proxy = (BObixAlarmImport)i.next();
          proxy.subscribeFail("Watch creation failed");
        }
      }
      try {
        while (i.hasNext()) {
          proxy = (BObixAlarmImport)i.next();
          BObixAlarmImport oai = (BObixAlarmImport)subscriptions.get(proxy.getHref());
          // Each href has at most one owner; an import trying to claim an href owned by another
          // import fails, while the current owner asking again is retried.
          if ( oai!=null && oai!=proxy ) {
            proxy.subscribeFail("Href already subscribed by " + oai.toPathString());
            continue;
          }
          try {
            Obj res = watch.add(new Uri(proxy.getHref()));
            // An error object from the server fails just this import, and the rest of the batch
            // still runs.
            if ( res.isErr() ) {
              proxy.subscribeFail(res.toDisplayString());
              synchronized( subscriptions ) { subscriptions.remove(proxy.getHref()); }
              continue;
            }
            // The import is recorded as owner before subscribeOk so that updates for it can be
            // routed at once.
            synchronized( subscriptions ) { subscriptions.put(proxy.getHref(), proxy); }
            proxy.subscribeOk(res);
          }
          catch(Exception x) {
            synchronized( subscriptions ) { subscriptions.remove(proxy.getHref()); }
            getLog().error("Subscribing " + proxy.getHref(), x);
            proxy.subscribeFail(x.toString());
          }
        }
      }
      catch(Exception x) {
        getLog().error("Subscribing " + proxy.getHref(), x);
        synchronized( subscriptions ) { subscriptions.remove(proxy.getHref()); }
        proxy.subscribeFail(x.toString());
      }
      tmp = null;
    }

    protected void performUnsubscribe() {
      TreeMap tmp = null;
      synchronized( mutexUnsubscribe ) {
        if (pendingUnsubscribe.size() > 0) {
          tmp = pendingUnsubscribe;
          pendingUnsubscribe = new TreeMap();
        }
        else return;
      }
      Vector toRemoveList = new Vector(tmp.size());
      for (Iterator i=tmp.keySet().iterator(); i.hasNext();) {
        String href = (String)i.next();
        BObixAlarmImport proxy = (BObixAlarmImport)tmp.get(href);
        // The href is removed from the watch only if this import still owns it, so another
        // import's subscription under the same href stays in place.
        if ( subscriptions.get(href) == proxy )
            toRemoveList.addElement(new Uri(href));
        // Every queued import is told to unsubscribe, whether or not it owned its href.
        proxy.unsubscribe();
      }
      if (toRemoveList.size() == 0) return;
      Uri[] toRemove = new Uri[toRemoveList.size()];
      toRemoveList.copyInto(toRemove);
      if ( watch != null ) {
        // Errors from the server are ignored, and the hrefs are still dropped from the local map
        // below.
        try { watch.remove(toRemove); } catch(Exception x) {}
      }
      synchronized( subscriptions ) {
        for (int i=toRemove.length; --i>=0;)
          subscriptions.remove(toRemove[i].get());
      }
      tmp = null;
    }

    //////////////////////////////////////////////////////////
    // Private
    //////////////////////////////////////////////////////////

    private void debug(Obj obj) {
      if (!getDebugWatch()) return;
      try {
        // The encoder is created on first use and then reused for later updates.
        if ( debugger == null ) debugger = ObixEncoder.make(System.out, null);
        System.out.println(toPathString() + " Alarms:");
        debugger.encode(obj);
        debugger.flush();
      }
      catch(Exception x) {  }
    }

    /**
     * Fetch all the alarm imports below this extension.
     */
    private BObixAlarmImport[] getProxies() {
      ArrayList list = new ArrayList();
      getProxies(this, list);
      return (BObixAlarmImport[])list.toArray(new BObixAlarmImport[list.size()]);
    }

    /**
     * Recursively gather up all the alarm imports.
     */
    private void getProxies(BComponent comp, ArrayList list) {
      // Only component-valued properties are visited, and the search does not go below an alarm
      // import.
      for(SlotCursor cursor=comp.loadSlots().getProperties(); cursor.nextComponent();) {
        BComponent kid = cursor.get().asComponent();
        if (kid instanceof BObixAlarmImport)
          list.add(kid);
        else
          getProxies(kid, list);
      }
    }

    ////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private boolean attached = false;
  // Encoder used by debug for watch output, created on first use.
  private ObixEncoder debugger = null;
  private Log log = null;
  // Guards pendingSubscribe, the subscribing flag and watch creation.
  private Object mutexSubscribe = new Object();
  private Object mutexUnsubscribe = new Object();
  // Hrefs mapped to the imports waiting to be subscribed, drained by performSubscribe.
  private TreeMap pendingSubscribe = new TreeMap();
  private TreeMap pendingUnsubscribe = new TreeMap();
  private boolean subscribing = false;
  // Href mapped to the single import that currently receives that href's updates.
  private TreeMap subscriptions = new TreeMap();
  private SessionWatch watch = null;
}
