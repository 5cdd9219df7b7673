/*
 * Manages the oBIX proxy points under one client device. Read, write, subscribe and unsubscribe
 * requests are queued per proxy extension, and each queue is drained later by an action that
 * post() puts on the network's queue. Subscribed points are added to one server watch. Its
 * callbacks, changed(Obj) and closed(), route values to the owning extension by href through the
 * subscriptions map. Each queue has its own mutex, and each drain swaps the whole pending
 * collection for a new empty one under that lock, then works on the detached copy without holding
 * it. A periodic ticket asks the watch for a full refresh at a period derived from the smallest
 * point stale time. attach() must run before anything drains, because doRead, doSubscribe and
 * doWrite all return early while attached is false.
 */
package com.tridium.obix.driver.point;

import com.tridium.obix.driver.util.BObixSubscription;
import com.tridium.util.ComponentTreeCursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.obix.driver.BObixClient;
import javax.baja.obix.driver.BObixNetwork;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

import obix.List;
import obix.Obj;
import obix.Op;
import obix.Uri;
import obix.io.ObixEncoder;
import obix.net.BatchIn;
import obix.net.ErrException;
import obix.net.ObixSession;
import obix.net.SessionWatch;
import obix.net.WatchListener;

/**
 * BObixPointDeviceExt is the device extension for a BObixClient
 *
 */
@SuppressWarnings({ "deprecation" })

public class BObixPointDeviceExt
  extends BPointDeviceExt
  implements WatchListener
{

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>watchInterval</code> property. How often the watch should poll the server.
   * @see #getWatchInterval()
   * @see #setWatchInterval(BRelTime)
   */
  public static final Property watchInterval = newProperty(
    0,
    BRelTime.make(2000L),
    BFacets.make("showMilliseconds", BBoolean.TRUE));

  /**
   * Get the <code>watchInterval</code> property. How often the watch should poll the server.
   * @see #watchInterval
   */
  public BRelTime getWatchInterval() { return (BRelTime)get(watchInterval); }

  /**
   * Set the <code>watchInterval</code> property. How often the watch should poll the server.
   * @see #watchInterval
   */
  public void setWatchInterval(BRelTime v) { set(watchInterval, v, null); }

  /**
   * Slot for the <code>watchUri</code> property. Holds the href of the current watch.
   * @see #getWatchUri()
   * @see #setWatchUri(String)
   */
  public static final Property watchUri = newProperty(
    1,
    "",
    null);

  /**
   * Get the <code>watchUri</code> property. Holds the href of the current watch.
   * @see #watchUri
   */
  public String getWatchUri() { return getString(watchUri); }

  /**
   * Set the <code>watchUri</code> property. Holds the href of the current watch.
   * @see #watchUri
   */
  public void setWatchUri(String v) { setString(watchUri, v, null); }

  /**
   * Slot for the <code>debugWatch</code> property. Dumps objects received by the watch callback to stdout.
   * @see #getDebugWatch()
   * @see #setDebugWatch(boolean)
   */
  public static final Property debugWatch = newProperty(0, false, null);

  /**
   * Get the <code>debugWatch</code> property. Dumps objects received by the watch callback to stdout.
   * @see #debugWatch
   */
  public boolean getDebugWatch() { return getBoolean(debugWatch); }

  /**
   * Set the <code>debugWatch</code> property. Dumps objects received by the watch callback to stdout.
   * @see #debugWatch
   */
  public void setDebugWatch(boolean v) { setBoolean(debugWatch, v, null); }

  /**
   * Slot for the <code>getClient</code> action. The response is the slot path ord of the obix client
   * @see #getClient()
   */
  public static final Action getClient = newAction(
    4,
    null);

  /**
   * Invoke the <code>getClient</code> action. The response is the slot path ord of the obix client
   * @see #getClient()
   */
  public BOrd getClient() { return (BOrd)invoke(getClient, null, null); }

  /**
   * Slot for the <code>read</code> action.
   * @see #read()
   */
  public static final Action read = newAction(
    20,
    null);

  /**
   * Invoke the <code>read</code> action.
   * @see #read()
   */
  public void read() { invoke(read, null, null); }

  /**
   * Slot for the <code>submitPointDiscoveryJob</code> action. Submit a job to discover a tree of folders and
   * points for the obix network. The response is the ord of the job.
   *
   * @see #submitPointDiscoveryJob()
   */
  public static final Action submitPointDiscoveryJob = newAction(4, null);

  /**
   * Invoke the <code>submitPointDiscoveryJob</code> action.
   * @see #submitPointDiscoveryJob
   */
  public BOrd submitPointDiscoveryJob() { return (BOrd)invoke(submitPointDiscoveryJob, null, null); }

  /**
   * Slot for the <code>subscribe</code> action.
   * @see #subscribe()
   */
  public static final Action subscribe = newAction(
    20,
    null);

  /**
   * Invoke the <code>subscribe</code> action.
   * @see #subscribe()
   */
  public void subscribe() { invoke(subscribe, null, null); }

  /**
   * Slot for the <code>refreshWatch</code> action.
   * @see #refreshWatch()
   */
  public static final Action refreshWatch = newAction(16, null);

  /**
   * Invoke the <code>refreshWatch</code> action.
   * @see #refreshWatch()
   */
  public void refreshWatch() { invoke(refreshWatch, null, null); }

  /**
   * Slot for the <code>forceUpdate</code> action.
   * @see #forceUpdate()
   */
  public static final Action forceUpdate = newAction(24, null);

  /**
   * Invoke the <code>forceUpdate</code> action.
   * @see #forceUpdate
   */
  public void forceUpdate() { invoke(forceUpdate, null, null); }

  /**
   * Slot for the <code>write</code> action.
   * @see #write()
   */
  public static final Action write = newAction(
    20,
    null);

  /**
   * Invoke the <code>write</code> action.
   * @see #write()
   */
  public void write() { invoke(write, null, null); }

  @Override
  public javax.baja.sys.Type getType() { return TYPE; }
  // Loaded once at class initialization and returned by getType().
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BObixPointDeviceExt.class);

////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////

  /**
   * Rate of refresh ticket invocation relative to smallest requested
   * stale time.
   */
  public final static double REFRESH_SAFETY_FACTOR = 0.75;
 
  
////////////////////////////////////////////////////////////////
// Attached
////////////////////////////////////////////////////////////////

  /**
   * Client has been pinged and has been determined to be "good".
   */
 public void attach()
   {
     // Lowers refreshPeriod to 0.75 of the shortest positive point stale time before anything is
     // subscribed, so the ticket scheduled in performSubscribe uses it; for example stale times of
     // 10 s and 30 s give 7500 ms.
     updateRefreshPeriod();

     // Must be set before the three actions run, since each checks it; while it is false doRead
     // and doWrite return at once and doSubscribe only pings the client.
     attached = true;
     // Drains whatever was queued while detached: pending subscriptions first, then reads, then
     // writes.
     subscribe();
     read();
     write();
   }

////////////////////////////////////////////////////////////////
// Events
////////////////////////////////////////////////////////////////

  @Override
  public void changed(Property p, Context cx)
    {
      // The base class always sees the change; the live watch is updated only while the component
      // is running.
      super.changed(p, cx);
      if (!isRunning()) return;

      if (p.equals(watchInterval))
        try
        {
          synchronized (mutexWatch)   // in case we get a watch while updating
          {
            // With no watch yet nothing is pushed; performSubscribe reads getWatchInterval() when
            // it creates the next watch.
            if (watch != null)
            {
              long millis  = getWatchInterval().getMillis();
              long lease   = watch.getLease();
              long safeLease;
              // Lease is the larger of twice the poll period and the current lease plus the
              // client's watch safety factor; interval 2000, lease 60000 and factor 5000 give
              // max(4000, 65000) = 65000 ms, while interval 60000 gives 120000 ms.
              safeLease = Math.max(millis * 2, lease + getObixClient().getWatchSafetyFactor().getMillis());
              watch.setLease(safeLease);
              watch.setPollPeriod(millis);
            }
          }
        }
        catch (Exception e)
        {
          // Any failure here, including the client lookup, propagates with its cause to whoever
          // set the property.
          throw new LocalizableRuntimeException("obix",
                                                "Invalid watch interval:" +
                                                getWatchInterval(),
                                                e);
        }
    }

  /**
   * Handle watch and read callbacks.
   */
  @Override
  public void changed(Obj obj)
    {
      debug(obj);  // dumps point data when debugWatch is set

      // An object without an href can't be matched to a proxy, so it is dropped without the ping
      // below.
      Uri uri = obj.getHref();
      if (uri == null) return;

      String href = uri.get();
      // Keys are the href strings the server returned from watch.add in performSubscribe, so the
      // lookup needs that exact text.
      BObixProxyExt ext = (BObixProxyExt)subscriptions.get(href);

      if (ext != null)
        {
          ext.readOk(obj);
        }
      else
        {
          getLog().message("No recipient for " + href + "(" + obj.toDisplayString() + ")");
        }
      // Any callback carrying an href counts as a sign the client is reachable, matched or not.
      getObixClient().pingOk();
    }

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////
  /* Watch closed callback.
   *
   * If the closed watch is ours, ping the client; if the client is engaged, detach, move all
   * current subscriptions back to pending and reattach.
   */
  public void closed(SessionWatch toClose)
    {
      // toClose may be null: doVerifyPoints passes null when the watch is already null, so the
      // identity test below still matches and the reattach branch runs.
      String watchHref = toClose != null ? toClose.getWatchObj().getHref().get() : "null";

      synchronized (mutexWatch)
      {
        // Compare to our watch
        if (toClose == watch)
        {
          watch = null;
          setWatchUri("");
          getLog().message("Watch closed " + watchHref + " on " + thd());

          BObixClient client = getObixClient();
          // The client is pinged before its state is read, so the engaged test below follows the
          // ping.
          client.doPing();

        if (client.getState().isEngaged()) {
          // The copy must be taken before detach(), which clears subscriptions. With keepSubs
          // true, pendingSubscribe is kept. The copy is then queued again by hand.
          ArrayList tmp = new ArrayList(subscriptions.values());

          detach(true);

          synchronized (mutexSubscribe) {
            Iterator i = tmp.iterator();
            while (i.hasNext()) {
              BObixProxyExt ext = (BObixProxyExt) i.next();
              // Marking each one pending makes performSubscribe add it again; that method skips
              // non-pending extensions unless the server is a Tridium server.
              ext.setSubscription(BObixSubscription.pending);
            }
            // pendingSubscribe is a HashSet, so extensions detach(true) already queued are kept
            // once, not twice.
            pendingSubscribe.addAll(tmp);
            // attach() below posts the subscribe
          }

          // attach() sets attached again (detach cleared it), recomputes the refresh period and
          // posts the subscribe that drains this queue.
          attach();
        }

        }
        else
        {
          getLog().warning("Unknown watch closed " + watchHref);
        }
      }
    }

////////////////////////////////////////////////////////////////
// Detach
////////////////////////////////////////////////////////////////

  public void detach()
    {
      // Default detach drops pending subscriptions rather than keeping them.
      detach(false);
    }

  /**
   * Detach components from the watch and delete the watch.
   * @param keepSubs  True to move the current subscriptions back to pending, false to clear pending subscriptions.
   */
  public void detach(boolean keepSubs)
  {
    // The trace carries a stack trace only when the optional subDebug property is true.
    if (sublog.isTraceOn())
      sublog.trace("detach(" + keepSubs + ") on Points in " + getObixClient() + ":: kill watch " + watch,
                   getSubDebug() ? new Throwable() : null);

    synchronized (mutexSubscribe)
    {
      if (keepSubs)
      {
        // The copy is taken before subscriptions is cleared further down; after this step every
        // subscribed extension is pending and will be re-added to the next watch.
        ArrayList tmp = new ArrayList(subscriptions.values());
        Iterator i = tmp.iterator();
        while (i.hasNext())
        {
          BObixProxyExt ext = (BObixProxyExt) i.next();
          ext.setSubscription(BObixSubscription.pending);
        }
        pendingSubscribe.addAll(tmp);
      }
      else
      {
        // Without keepSubs, subscribes queued but not yet drained are lost; pendingWrite and
        // pendingUnsubscribe are left as they are.
        pendingSubscribe.clear();
      }
    }

    // subscriptions is a synchronized map, so single calls like clear() need no outer lock.
    subscriptions.clear();

    synchronized (mutexRead)
    {
      pendingRead.clear();
    }

    synchronized (mutexWatch)
    {
      // The ticket is cancelled and the period reset only when a watch existed; with no watch the
      // ticket and period stay as they were.
      if (watch != null)
      {
        watch.delete();
        watch = null;

        refreshTicket.cancel();
        
        // 3600000 ms is one hour, the field's starting value, so later updateRefreshPeriod calls
        // can only lower it again from there.
        refreshPeriod = 3600000;
       
        setWatchUri("");
      }
    }
    // Set outside every lock; from here the drain actions return early until attach() runs.
    attached = false;
  }

  public void doDumpSubs()
  {
    // Prints only the queue counts, with no extra collection.
    doDumpSubs(null, null);
  }

  // Each queue is printed under its own lock, one after the other, so the printed sizes come from
  // different moments.
  void doPrintSubs()
  {
    synchronized (mutexSubscribe)
    {
      System.out.println("pendingSubscribe:" + pendingSubscribe.size());
      Iterator it = pendingSubscribe.iterator();
      while (it.hasNext()) System.out.println(it.next());
    }
    synchronized (mutexUnsubscribe)
    {
      System.out.println("pendingUnsubscribe:" + pendingUnsubscribe.size());
      Iterator it = pendingUnsubscribe.values().iterator();
      while (it.hasNext()) System.out.println(it.next());
    }
    synchronized (mutexRead)
    {
      System.out.println("pendingRead:" + pendingRead.size());
      Iterator it = pendingRead.values().iterator();
      while (it.hasNext()) System.out.println(it.next());
    }
    synchronized (mutexWrite)
    {
      System.out.println("pendingWrite:" + pendingWrite.size());
      Iterator it = pendingWrite.values().iterator();
      while (it.hasNext()) System.out.println(it.next());
    }

    // Iterating a Collections.synchronizedSortedMap view requires holding the map's own lock for
    // the whole loop.
    synchronized (subscriptions)
    {
      System.out.println("subscriptions:" + subscriptions.size());
      Iterator it = subscriptions.keySet().iterator();
      while (it.hasNext())
      {
        String k = (String) it.next();
        BObixProxyExt v = (BObixProxyExt) subscriptions.get(k);
        System.out.println(k + "->" + v.toPathString());
      }
    }
  }

////////////////////////////////////////////////////////////////
// Action
////////////////////////////////////////////////////////////////

  /**
   * Action to iterate thru components and check to see if the points are
   * subscribed locally and on the server (watch) and if not resubscribe.
   */
  public void doVerifyPoints()
  {
    if (!isRunning()) return;

    BControlPoint[] pts = getPoints();

    int unsubCnt = 0;
    int subCnt = 0;
    int ptSubNotInSubsCnt = 0;
    int ptSubNotInWatchCnt = 0;

    sublog.message("Verifying Points in subscription vs watch");

    // Attached with no watch means the watch was lost; the ping plus closed(null) rebuilds it, and
    // the return skips the per-point checks because attach() posts the subscribe for everything
    // requeued.
    if (attached && watch == null)
    {
      sublog.message("Watch is null, reattach");
      getObixClient().ping();
      closed((SessionWatch) null);
      return;
    }

    for (int i = 0; i < pts.length; ++i)
    {
      BObixProxyExt px = (BObixProxyExt) pts[i].getProxyExt();
      // Only points whose proxy reports subscribed are checked; all others are just counted.
      if (px.getSubscription().isSubscribed())
      {
        ++subCnt;
        Object o;
        if (subscriptions.get(px.getHref()) == null)
        {
          ++ptSubNotInSubsCnt;
          sublog.message(px.toPathString() + " subscribed but not in subscriptions list - resubscribing");
          subscribe(px, verifyPtsSubsCx);
        }
        o = null;
        // Any exception from the watch lookup is taken as absence, so the point is resubscribed.
        try { o = watch.get(new Uri(px.getHref())); } catch (Exception e) { }
        if (o == null)
        {
          ++ptSubNotInWatchCnt;
          sublog.message(px.toPathString() + " subscribed but not in watch - resubscribing");
          // A point missing from both places is queued twice, but pendingSubscribe is a set, so it
          // is added to the watch once.
          subscribe(px, verifyPtsWatchCx);
        }
      }
      else
      {
        ++unsubCnt;
      }
    }
    sublog.message("Verified proxy point subscriptions: subCnt=" + subCnt + "; unsubCnt=" + unsubCnt
                   + "; ptSubNotInSubsCnt=" + ptSubNotInSubsCnt + "; ptSubNotInWatchCnt=" + ptSubNotInWatchCnt);
  }

  public BOrd doGetClient()
  {
    // Result of the getClient action: the slot path ord of the parent client.
    return getObixClient().getSlotPathOrd();
  }

  /**
   * Read all currently pending points. Only one read pass runs at a time; if more
   * points became pending meanwhile, another read is posted.
   */
  public void doRead()
  {
    // The flag is tested and set under mutexRead, so only one read pass runs at a time; a second
    // call returns at once.
    synchronized(mutexRead)
    {
      if (reading) return;
      if (!isRunning()) return;
      // Points stay in pendingRead and are read by the read() that attach() posts.
      if (!attached)
      {
        return;
      }
      reading = true;
    }

    try
    {
      performRead();
    }
    finally
    {
      reading = false;
      // Checked after the flag is cleared, so the reposted read isn't turned away by it.
      if (pendingRead.size() > 0) read();
    }
  }

  public BOrd doSubmitPointDiscoveryJob(Context cx)
  {
    // Discovery starts from the client's "lobby" child; the result is the submitted job's ord.
    return new BObixPointDiscoveryJob(this, getObixClient().get("lobby")).submit(cx);
  }

  public void doSubscribe()
  {
    // Trace columns are the subscribing flag, pending subscribe count, pending unsubscribe count,
    // subscriptions count and thread name; the same columns appear under the prefixes ds, s1, u1,
    // ps, pu and es, with + on entry and - on exit.
    if (sublog.isTraceOn())
      System.out.println("ds+:" + subscribing + "\t" + pendingSubscribe.size() + "\t" + pendingUnsubscribe.size() + "\t" +
                         subscriptions.size() + "\t" + thd());
    synchronized (mutexSubscribe)
    {
      // One flag guards both the subscribe and unsubscribe drains, so they never run concurrently
      // with each other.
      if (subscribing) return;
      if (!isRunning()) return;
      if (!attached)
      {
        if (sublog.isTraceOn()) sublog.trace("Posting device ping to fix attach flag...");
        // Pending entries stay queued for the subscribe that attach() posts.
        getObixClient().ping();
        return;
      }
      subscribing = true;
    }

    if (sublog.isTraceOn()) System.out.println(" doSubscribe: perform");
    try
    {
      // Unsubscribes drain first, so watch entries for removed hrefs are gone before the same
      // hrefs can be added again.
      performUnsubscribe();
      performSubscribe();
    }
    finally
    {
      if (sublog.isTraceOn()) System.out.println("doSubscribe: in finally, clear subscribing");
      {
        boolean sub = false;

        synchronized (mutexSubscribe)
        {
          subscribing = false;
          // Both queues are checked only after the flag is cleared; work queued during the pass
          // gets a new subscribe, which would otherwise wait for the next caller.
          if (pendingSubscribe.size() > 0) sub = true;
        }
        synchronized (mutexUnsubscribe)
        {
          if (pendingUnsubscribe.size() > 0) sub = true;
        }
        if (sub)
        {
          subscribe();
        }
      }
      if (sublog.isTraceOn())
        System.out.println("ds-:" + subscribing + "\t" + pendingSubscribe.size() + "\t" + pendingUnsubscribe.size() +
                           "\t" + subscriptions.size() + "\t" + thd());
    }
  }

  public void doForceUpdate()
  {
    // Walks the whole tree under this extension, folders included, and calls each proxy's
    // doForceUpdate on the current thread.
    ComponentTreeCursor cur = new ComponentTreeCursor(this, null);
    while (cur.next(BObixProxyExt.class))
    {
      BObixProxyExt ext = (BObixProxyExt) cur.get();
      ext.doForceUpdate();
    }
  }

  public void doRefreshWatch()
  {
    synchronized (mutexWatch)
    {
      // Runs under mutexWatch; doVerifyPoints may call closed(), which takes the same monitor
      // again, and Java monitors are reentrant, so that doesn't block.
      int subsize = subscriptions.size();
      int watchsize = watch != null ? watch.size() : 0;
      if (subsize != watchsize)
      {
        sublog.warning("Subscription size ("+subsize+") does not match expected watch size ("+watchsize+")!");
        doVerifyPoints();
      }

      if (watch != null)
      {
        try
        {
          if (getLog().isTraceOn()) getLog().trace("refreshWatch! " + Clock.time().toString(BFacets.make("showSeconds", BBoolean.TRUE)));
          // Asks the server to return current values for every item in the watch, not just changed
          // ones.
          watch.pollRefresh();

          // Calc new refresh period as smallest stale time of all subscribed proxies
          if (subscriptions.size() > 0)
          {
            // Smallest positive stale time among subscribed proxies; zero stale times are ignored.
            long millis = Long.MAX_VALUE;
            Iterator i = subscriptions.values().iterator();
            while (i.hasNext())
            {
              BObixProxyExt e = (BObixProxyExt) i.next();
              long ms = e.getTuningPolicy().getStaleTime().getMillis();
              if (ms > 0 && ms < millis) millis = ms;
            }

            if ( millis == Long.MAX_VALUE)
            {
              // With no positive stale time the ticket stops, and nothing refreshes until
              // performSubscribe schedules it again.
              refreshTicket.cancel();
            }
            else   // Don't change ticket unless greater
            {
              // The period only grows here: a minimum stale time of 20000 ms gives 15000, which
              // replaces a period of 7500 and reschedules, but leaves a period of 30000 unchanged.
              if ((long)(millis * REFRESH_SAFETY_FACTOR) > refreshPeriod)
              {
                refreshPeriod = (long)(millis * REFRESH_SAFETY_FACTOR);
                scheduleRefresh();
              }
            }
          }
        }
        catch (Exception e)
        {
          // A failed refresh is only logged; the watch is kept.
          getLog().message("Watch Poll Refresh failed on " + this + " in " + getObixClient(), e);
        }
      }
    }
  }

  public void doWrite()
  {
    // Unlike reads there is no single-pass flag; writes queued while this runs are picked up by
    // the write() posted below.
    if (!isRunning()) return;
    if (!attached) return;

    try
    {
      performWrite();
    }
    finally
    {
      if (pendingWrite.size() > 0) write();
    }
  }

////////////////////////////////////////////////////////////////
// Convenience
////////////////////////////////////////////////////////////////

  /**
   * Client device type
   */
  public javax.baja.sys.Type getDeviceType()
    {
      return BObixClient.TYPE;
    }

  public BObixClient getObixClient()
    {
      // The parent must be a BObixClient, or this cast throws.
      return (BObixClient)getParent();
    }

  public BObixNetwork getObixNetwork()
    {
      return getObixClient().getObixNetwork();
    }

////////////////////////////////////////////////////////////////
// Obix
////////////////////////////////////////////////////////////////

  /**
   * Get the log used for the client's points.
   */
  public Log getLog()
  {
     // Created on first use, named after the client log with "-Points"; if that fails the client's
     // own log is used.
     if (log == null)
     {
       try
       {
         log = Log.getLog(getObixClient().getLog().getLogName() + "-Points");
       }
       catch (Exception x)
       {
         log = getObixClient().getLog();
       }
     }
     return log;
  }

  public Type getPointFolderType()
    {
      return BObixPointFolder.TYPE;
    }

  public Type getProxyExtType()
    {
      return BObixProxyExt.TYPE;
    }

  // Package access for the proxy extensions' subscription tracing.
  Log getSubLog()
  {
    return sublog;
  }

  /**
   * Enqueue the action on the obix network's queue.
   * @param a  The action
   * @param arg  Argument to the action
   * @param cx Context used by the post action
   * @return null
   */
  public IFuture post(Action a, BValue arg, Context cx)
    {
      // Trace is skipped on threads whose names start with "Poll".
      if (sublog.isTraceOn() && !thd().startsWith("Poll"))
      {
        System.out.println("### post(" + a + ") on " + thd());
      }
      // Actions that go through post() run on the network's queue, not on the caller's thread;
      // null is returned, so callers get no future to wait on.
      getObixNetwork().enqueue(new Invocation(this, a, arg, cx));
      return null;
    }


////////////////////////////////////////////////////////////////
// Support
////////////////////////////////////////////////////////////////

  /**
   * Add the specified point to the read queue.
   *
   * @param ext Point to read.
   */
  public void read(BObixProxyExt ext)
    {
      synchronized (mutexRead)
      {
        // Keyed by href: queuing the same href again before the drain keeps one entry, holding the
        // latest extension.
        pendingRead.put(ext.getHref(), ext);
      }
      read();
    }

  public void subscribe(BObixProxyExt ext, Context cx)
      {
        if (sublog.isTraceOn())
        System.out.println("s1+:" + subscribing+ "\t" + pendingSubscribe.size() + "\t" + pendingUnsubscribe.size() +
                           "\t" + subscriptions.size() + "\t" + thd() + "\t" + ext.toPathString() + "\t" + cx);
    // The refresh period is lowered before queuing; the new value takes effect at the next
    // scheduleRefresh, which performSubscribe runs. cx is used only in the trace output.
    updateRefreshPeriod(ext.getTuningPolicy().getStaleTime());
    synchronized (mutexSubscribe)
    {
      pendingSubscribe.add(ext);
    }
    subscribe();

    if (sublog.isTraceOn())
    System.out.println("s1-:" + subscribing+ "\t" + pendingSubscribe.size() + "\t" + pendingUnsubscribe.size() +
                       "\t" + subscriptions.size() + "\t" + thd());
  }

  public void unsubscribe(String href, BObixProxyExt ext, Context cx)
      {
        if (sublog.isTraceOn())
        System.out.println("u1+:" + subscribing+ "\t" + pendingSubscribe.size() + "\t" + pendingUnsubscribe.size() +
                           "\t" + subscriptions.size() + "\t" + thd());
    synchronized (mutexUnsubscribe)
    {
      // The extension is stored with the href so performUnsubscribe removes the watch entry only
      // if that same extension still owns it.
      pendingUnsubscribe.put(href, ext);
    }
        // The subscribe action is used because doSubscribe drains both the unsubscribe and
        // subscribe queues.
        subscribe();
        if (sublog.isTraceOn())
        System.out.println("u1-:" + subscribing + "\t" + pendingSubscribe.size() + "\t" + pendingUnsubscribe.size() +
                           "\t" + subscriptions.size() + "\t" + thd());
      }

  /**
   * Update refreshPeriod based on the stale times of existing points.
   */
  private void updateRefreshPeriod()
  {
    BControlPoint[] pts = getPoints();
    // Starts from one hour, the same as the field's initial value. A point whose stale time is
    // zero is skipped, so it does not hide the stale times of the other points.
    long millis = 60 * 60 * 1000;
    for (int i = 0; i < pts.length; ++i)
    {
      BObixProxyExt px = (BObixProxyExt) pts[i].getProxyExt();
      long ptMillis = px.getTuningPolicy().getStaleTime().getMillis();
      if (ptMillis > 0 && ptMillis < millis) millis = ptMillis;
    }
    // Goes through the same 0.75 factor, and only if the result is below the current period.
    updateRefreshPeriod(BRelTime.make(millis));
  }

  /**
   * Use the new stale time from the point to update the local refresh period, if it is lower than the current
   *
   * @param newPeriod
   */
  public void updateRefreshPeriod(BRelTime newPeriod)
  {
    // A null stale time leaves the period unchanged.
    if (newPeriod == null) return;

    // The cast truncates: a 10000 ms stale time gives 7500 ms, while 1 ms gives 0 and is ignored,
    // as is a zero stale time.
    long newMillis = (long)(newPeriod.getMillis() * REFRESH_SAFETY_FACTOR);
    if (newMillis == 0) return;

    // Only lowers the period and never reschedules the ticket itself.
    if (newMillis < refreshPeriod)
    {
      refreshPeriod = newMillis;
    }
  }

  private void scheduleRefresh()
  {
    // Nothing is scheduled while the component is stopped.
    if (!isRunning()) return;

    if (refreshPeriod > 0) {
      // The old ticket is cancelled first so only one periodic refreshWatch is active; the new one
      // starts now and repeats every refreshPeriod ms.
      refreshTicket.cancel();
      refreshTicket =
          Clock.schedulePeriodically(this, BAbsTime.now(), BRelTime.make(refreshPeriod), refreshWatch, null);
  }

    if (sublog.isTraceOn())
    sublog.trace("scheduleRefresh: refreshPeriod=" + refreshPeriod + "; ticket=" + refreshTicket);
  }

  public void write(BObixProxyExt ext, Context cx)
    {
      synchronized (mutexWrite)
      {
        // Keyed by href like reads, so repeated writes to one href before a drain are sent once;
        // cx is not used.
        pendingWrite.put(ext.getHref(), ext);
      }
      write();
    }

  @Override
  public void spy(SpyWriter out) throws Exception
    {
      out.startProps("ObixPointDeviceExt");
      out.prop("attached", attached);
      out.prop("batchWorks", batchWorks);
      out.prop("watch", watch);
      // Watch details are shown only when a watch exists.
      if (watch != null) spy(watch, out);
      out.prop("reading", reading);
      out.prop("subscribing", subscribing);
      out.prop("pendingRead", pendingRead.size());
      out.prop("pendingSubscribe", pendingSubscribe.size());
      out.prop("pendingUnsubscribe", pendingUnsubscribe.size());
      out.prop("pendingWrite", pendingWrite.size());
      out.prop("subscriptions", subscriptions.size());
      out.prop("refreshTicket", refreshTicket);
      out.prop("refreshPeriod", refreshPeriod);
      out.prop("addsCount", addsCount);
      out.endProps();

      out.startTable(true);
      out.trTitle("Subscriptions", 2);
      out.w("<tr>").th("Href").th("ProxyExt").w("</tr>\n");
      // Holds the synchronized map's lock while iterating, as the Collections wrapper requires.
      synchronized (subscriptions)
      {
        Iterator it = subscriptions.keySet().iterator();
        while (it.hasNext())
        {
          String k = (String) it.next();
          BObixProxyExt v = (BObixProxyExt) subscriptions.get(k);
          out.tr(k, v.toPathString());
        }
      }
      out.endTable();
      super.spy(out);
    }

  @Override
  public void started() throws Exception
    {
      super.started();
      try
      {
        // Subscription log named after the client log with "-Subscription"; on failure it keeps
        // the same default name as the field.
        sublog = Log.getLog(getObixClient().getLog().getLogName() + "-Subscription");
      }
      catch (Exception x)
      {
        sublog = Log.getLog("obix.subscription");
      }
    }

  @Override
  public void stopped() throws Exception
    {
      super.stopped();
      // Only the refresh ticket is cancelled here; the watch and queues are left as they are.
      refreshTicket.cancel();
    }

  protected Obj getForceObj(Obj obj)
    {
      // Returns its argument unchanged; subclasses can override it.
      return obj;
    }

  /**
   * Get the normalized href of the specified op, or null if it has none.
   *
   * @param op the op whose href is used
   */
  protected Uri getFullNormalizedHref( Op op, Obj obj )
  {
    // The obj argument is not used; only the op's href decides the result.
    if ((op == null) || (op.getHref() == null)) return null;
    return op.getNormalizedHref();
  }

  protected BRelTime getRefreshPeriod()
  {
    // Current period in milliseconds, as last lowered or raised by the refresh logic.
    return BRelTime.make(refreshPeriod);
  }

  protected void performRead()
  {
    TreeMap tmp = null;
    synchronized (mutexRead)
    {
      // Swapping in a new map lets read() keep queuing while the swapped-out batch is read without
      // the lock.
      if (pendingRead.size() > 0)
      {
        tmp = pendingRead;
        pendingRead = new TreeMap();
      }
    }

    if (tmp != null)
    {
      Iterator i = tmp.values().iterator();
      BObixProxyExt ext = null;

      while (i.hasNext())
      {
        try
        {
          ext = (BObixProxyExt) i.next();
          // Each point is read with its own request, so one failure marks only that proxy failed
          // and the loop goes on.
          Obj o = getObixClient().obixRead(new Uri(ext.getHref()));
          ext.readOk(o);
          // Each successful read reports the device reachable.
          getDevice().pingOk();
        }
        catch (Exception x)
        {
          getLog().error("Read failed: " + ext.toPathString(), x);
          ext.readFail(x.getMessage());
        }
      }
      tmp = null;
    }
  }

  protected void performSubscribe()
  {
    HashSet tmp = null;
    if (sublog.isTraceOn())
    System.out.println("ps+:" + subscribing + "\t" + pendingSubscribe.size() + "\t" + pendingUnsubscribe.size() + "\t" + subscriptions.size() + "\t" + thd());
    // Runs on every drain, even with nothing pending, restarting the ticket at the current
    // refreshPeriod.
    scheduleRefresh();

    synchronized (mutexSubscribe)
    {
      if (pendingSubscribe.size() > 0)
      {
        // Same swap as performRead: the batch is worked on outside mutexSubscribe.
        tmp = pendingSubscribe;
        pendingSubscribe = new HashSet();
      }
    }

    if (sublog.isTraceOn())
    {
      String sub0 = "sub0:--";
      if (tmp != null && tmp.size() > 0)
      {
        sub0 = "sub0:" + ((BObixProxyExt) tmp.iterator().next()).getSubscription();
      }
      System.out.println("### performSubscribe after mutexSub: pSub=" + (tmp != null ? tmp.size() : 0) + "; w=" + watch + " w.s=" + (watch != null ? "" + watch.getSession() : "null ") + sub0 + " on " + thd());
    }
    if (tmp != null)
    {
      synchronized (mutexWatch)
      {
        // A watch is created only when there is none or its session is gone, and only when there
        // is something to subscribe.
        if (watch == null || watch.getSession() == null)
        {
          try
          {
            long millis = getWatchInterval().getMillis();
            // This object is the listener, so the new watch's updates arrive at changed(Obj) and
            // its close at closed().
            watch = getObixClient().makeWatch(getName(), millis, this);
            long lease = watch.getLease();
            // lease should be at least 2 * pollPeriod
            long safeLease = Math.max(millis * 2, lease + getObixClient().getWatchSafetyFactor().getMillis());
            watch.setLease(safeLease);
            watch.setPollPeriod(millis);
            setWatchUri(watch.getWatchObj().getHref().get());
            getLog().message("Watch created " + getWatchUri());
          }
          catch (Exception x)
          {
            // On failure watch stays as it was; the block below handles each outcome.
            getLog().error("Watch creation failed", x);
          }
        }
      }

      BObixProxyExt ext = null;
      Iterator i = tmp.iterator();
      synchronized (mutexWatch)
      {
        if (watch == null)
        {
          // Without a watch, pending proxies are marked failed with a fallback to polling and are
          // not requeued.
          while (i.hasNext())
          {
            ext = (BObixProxyExt) i.next();
            if (ext.getSubscription().isPending()) ext.subscribeFailTryPolling("Could not create watch");
          }
        }
        else
        {
          try
          {
            while (i.hasNext())
            {
              ext = (BObixProxyExt) i.next();
              BObixProxyExt e = (BObixProxyExt) subscriptions.get(ext.getHref());
              if (e != null && e != ext)  // lookup is by href, another ext may own it
              {
                ext.subscribeFail("Href already subscribed by " + e.toPathString());
                continue;
              }

              try
              {
                // Non-pending proxies are skipped unless isTridiumServer() returns TRUE; a null
                // result counts as false.
                if (!ext.getSubscription().isPending()
                    && !Boolean.TRUE.equals(getObixClient().isTridiumServer())) continue;
                if (sublog.isTraceOn())
                System.out.println("adding " + ext.toPathString() + " [" + ext.getSubscription() + "] to watch " + watch);
                // The returned object carries the value and the server's href for this item.
                Obj obj = watch.add(new Uri(ext.getHref()));
                ++addsCount;
                getObixClient().pingOk();
                if (obj.isErr())
                {
                    // An error object for one item drops the whole watch: retrySubscribe requeues
                    // this proxy, the rest of the batch and all subscriptions, and the loop stops
                    // because that call drained the iterator.
                    ext.subscribeFail(ObixEncoder.toString(obj));
                    subscriptions.remove(ext.getHref());
                    retrySubscribe(ext, i);
                    break;
                  }
                else
                {
                  // Keyed by the href the server returned, which changed(Obj) later looks up;
                  // readOk delivers the initial value from the add.
                  subscriptions.put(obj.getHref().get(), ext);
                  ext.subscribeOk();
                    ext.readOk(obj);
                }
              }
              catch (ErrException x)
              {
                // An error naming this item's own href fails only this item, and the loop
                // continues.
                if (x.err.getHref().get().equals(ext.getHref()))
                {
                  ext.subscribeFail(x.getMessage());  // failure for this item only
                  subscriptions.remove(ext.getHref());
                }
                else
                {
                  // An error naming another href is treated as a watch-level failure, so
                  // everything is requeued and the watch dropped.
                  ext.subscribeFail(x.getMessage());
                  if (sublog.isTraceOn()) doDumpSubs("tmp", tmp);
                  subscriptions.remove(ext.getHref());
                  retrySubscribe(ext, i);
                    break; //recover all
                }
              }
              catch (Exception x)
              {
                ext.subscribeFail(x.toString());
                if (sublog.isTraceOn()) doDumpSubs("tmp", tmp);
                subscriptions.remove(ext.getHref());
                getLog().error("Error Subscribing " + ext.toPathString() + ": watch=" + watch + " w.session=" + (watch != null? ""+watch.getSession() : ""+null) + " on thd " + thd());
                  // Other exceptions requeue everything only when the watch or its session is
                  // gone; otherwise only this item fails.
                  if (watch == null || watch.getSession() == null)
                {
                  retrySubscribe(ext, i);
                    break; //we lost the connection, recover
                  }
                }
              }
            }
          catch (Exception x)
          {
            // Catches anything thrown outside the per-item handling; only the last proxy taken is
            // marked failed.
            if (ext != null)
            {
              subscriptions.remove(ext.getHref());
                ext.subscribeFail(x.toString());
              getLog().error("Subscribing " + ext.toPathString(), x);
              }
            }
          }
        }
        tmp = null;
      }
    if (sublog.isTraceOn())
    System.out.println("ps-:" + subscribing + "\t" + pendingSubscribe.size() + "\t" + pendingUnsubscribe.size() + "\t" + subscriptions.size() + "\t" + thd());
  }

  protected void performUnsubscribe()
  {
    TreeMap tmp = null;
    if (sublog.isTraceOn())
      System.out.println("pu+:" + subscribing + "\t" + pendingSubscribe.size() + "\t" + pendingUnsubscribe.size() + "\t" + subscriptions.size() + "\t" + thd());

    synchronized (mutexUnsubscribe)
    {
      if (pendingUnsubscribe.size() > 0)
      {
        tmp = pendingUnsubscribe;
        pendingUnsubscribe = new TreeMap();
      }
    }

    if (sublog.isTraceOn())
      System.out.println("### performUnsubscribe after mutexUnsub: pUnsub=" + (tmp != null ? tmp.size() : 0) + "; w=" + watch + " w.s=" + (watch != null ? "" + watch.getSession() : "" + null) + " on " + thd());
    if (tmp != null)
    {
      Vector v = new Vector(tmp.size());
      Iterator i = tmp.keySet().iterator();

      while (i.hasNext())
      {
        String href = (String)i.next();
        BObixProxyExt ext = (BObixProxyExt)tmp.get(href);
        // Only hrefs still owned by the very extension that asked are removed; if another
        // extension now holds the href, it is kept.
        if (subscriptions.get(href) == ext)
          v.addElement(new Uri(href));
      }

      // Nothing owned is left to remove, so the method returns before the watch is touched.
      if (v.size() == 0) return;

      Uri[] toRemove = new Uri[v.size()];
      v.copyInto(toRemove);

      synchronized (mutexWatch)
      {
        if (watch != null)
        {
          try
          {
            // Errors from the server are ignored; the local subscriptions entries are removed
            // below either way.
            watch.remove(toRemove);
          }
          catch (Exception x)
          {
          }
        }
      }

      int j = toRemove.length;
      while (--j >= 0)
      {
        subscriptions.remove(toRemove[j].get());
      }
      tmp = null;
    }
    if (sublog.isTraceOn())
    System.out.println("pu-:" + subscribing + "\t" + pendingSubscribe.size() + "\t" + pendingUnsubscribe.size() + "\t" + subscriptions.size() + "\t" + thd());
  }

  protected void performWrite()
  {
    TreeMap tmp = null;

    synchronized (mutexWrite)
    {
      if (pendingWrite.size() > 0)
      {
        tmp = pendingWrite;
        pendingWrite = new TreeMap();
      }
    }

    if (tmp != null)
    {
      BatchIn bin = null;

      if (batchWorks) //If batch creation fails, batches are disabled and points are written one by one.
      {
        try
        {
          bin = getObixClient().makeBatch();
        }
        catch (Exception x)
        {
          getLog().error(toPathString() + " batch failure", x);
          // Batching stays off for the life of this object once a batch can't be made.
          batchWorks = false;
        }
      }

      if (bin != null)
        write(tmp, bin);
      else
        write(tmp);

      tmp = null;
    }
  }

  // Requeue the failed ext, the rest of the iteration and all current subscriptions, then drop the watch.
  private void retrySubscribe(BObixProxyExt ext, Iterator i)
  {
    if (sublog.isTraceOn())
    System.out.println("es+:" + subscribing + "\t" + pendingSubscribe.size() + "\t" + pendingUnsubscribe.size() + "\t" + subscriptions.size() + "\t" + watch + "\t" + thd());
    synchronized (mutexSubscribe)
    {
      pendingSubscribe.add(ext);

      while (i.hasNext())
      {
        ext = (BObixProxyExt)i.next();
        pendingSubscribe.add(ext);
      }
      // Current subscriptions are requeued but left in the map; performSubscribe lets each one
      // through because the map still maps its href to that same extension.
      pendingSubscribe.addAll(subscriptions.values());
    }
    synchronized (mutexWatch)
    {
      if (watch != null && watch.getSession() != null)
      {
        // Delete errors are ignored, since the watch is dropped locally in any case.
        try { watch.delete(); } catch (Exception e) {}
      }
      watch = null;

      refreshTicket.cancel();
      
      // Same one-hour reset as detach().
      refreshPeriod = 3600000;

      setWatchUri("");
    }
    if (sublog.isTraceOn())
    System.out.println("es-:" + subscribing + "\t" + pendingSubscribe.size() + "\t" + pendingUnsubscribe.size() + "\t" + subscriptions.size() + "\t" + thd());
  }

////////////////////////////////////////////////////////////////
// Private
////////////////////////////////////////////////////////////////

  private ObixEncoder    debugger = null;
  private void debug(Obj obj)
  {
    // Nothing is encoded unless debugWatch is true.
    if (!getDebugWatch()) return;

    try
    {
      // The encoder is made once, writes to standard output, and any encoding error is ignored.
      if (debugger == null)
        debugger = ObixEncoder.make(System.out, null);

      System.out.println(toPathString() + " Points:");
      debugger.encode(obj);
      debugger.flush();
    }
    catch (Exception x)
    {
    }
  }

  boolean getSubDebug()
  {
    try
    {

      // subDebug is an optional dynamic property; if it is missing or not a boolean the result is
      // false.
      Property p = getProperty("subDebug");
      if (p == null || !p.getType().is(BBoolean.TYPE)) return false;
      else return getBoolean(p);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  private void doDumpSubs(String name, Collection c)
  {
    // Counts are read without the queue locks, so they are approximate.
    System.out.println("pendingSubscribe:" + pendingSubscribe.size());
    System.out.println("pendingUnsubscribe:" + pendingUnsubscribe.size());
    System.out.println("pendingRead:" + pendingRead.size());
    System.out.println("pendingWrite:" + pendingWrite.size());
    System.out.println("subscriptions:" + subscriptions.size());
    if (c != null) System.out.println(name + ":" + c.size());
  }

  private String thd()
    {
    return Thread.currentThread().getName();
    }

  private void spy(SessionWatch w, SpyWriter out)
    {
      // Reports the watch's size, session, href, lease, poll period and last poll attempt and
      // success times.
      out.prop("  w.size", w.size());

      ObixSession s = w.getSession();
      out.prop("  w.session", s);
      out.prop("  w.watchObj", w.getWatchObj().getHref());
      out.prop("  w.lease", String.valueOf(w.getLease()));
      out.prop("  w.pollPeriod", String.valueOf(w.getPollPeriod()));
      out.prop("  w.lastAttempt", String.valueOf(w.lastPollAttempt()));
      out.prop("  w.lastSuccess", String.valueOf(w.lastPollSuccess()));
    }

  private void write(TreeMap map)
    {
      Iterator i = map.values().iterator();
      BObixProxyExt ext = null;

      while (i.hasNext())
      {
        ext = (BObixProxyExt)i.next();

        try
        {
          // Each proxy performs its own write; a failure marks only that proxy and the loop goes
          // on.
          ext.performWrite();
        }
        catch (Exception x)
        {
          getLog().error("Write failed: " + ext.toPathString(), x);
          ext.writeFail(x.toString());
        }
      }
    }

  private void write(TreeMap map, BatchIn bin)
    {
      Iterator i = map.values().iterator();
      BObixProxyExt ext = null;

      while (i.hasNext())
      {
        ext = (BObixProxyExt)i.next();
        // Each proxy adds its write to the batch in the map's href order.
        ext.batchWrite(bin);
      }

      Obj[] res = null;
      try
      {
        if (getObixClient().getDebugRequests()) bin.dump();

        // The whole batch goes to the server as one request.
        List response = bin.commit();

        if (getObixClient().getDebugResponses()) response.dump();

        res = response.list();
      }
      catch (Exception x)
      {
        // If the batch fails as a whole, every proxy in it is marked failed with the same message.
        String message = x.toString();
        i = map.values().iterator();

        while (i.hasNext())
        {
          ext = (BObixProxyExt)i.next();
          ext.writeFail(message);
        }
        return;
      }

      int len = res.length;
      i = map.values().iterator();

      // Results are matched to proxies by position, in the same href order the batch was built in.
      for (int j = 0; j < len; j++)
      {
        ext = (BObixProxyExt)i.next();
        ext.batchWriteResult(res[j]);
      }
    }


  ////////////////////////////////////////////////////////////////
  // CX Constants
  ////////////////////////////////////////////////////////////////

  static final Context verifyPtsSubsCx = new BasicContext()
  {
    // Equality is by identity, so only this exact instance matches the context; the string names
    // it in logs.
    public boolean equals(Object obj)    { return this == obj; }
    public int     hashCode()            { return 0x03f1; }
    public String  toString()            { return "obixDriver:verifyPtsSubs"; }
  };

  static final Context verifyPtsWatchCx = new BasicContext()
  {
    public boolean equals(Object obj)    { return this == obj; }
    public int     hashCode()            { return 0x03f5; }
    public String  toString()            { return "obixDriver:verifyPtsWatch"; }
  };

  static final Context forceCx = new BasicContext()
  {
    public boolean equals(Object obj)    { return this == obj; }
    public int     hashCode()            { return 0x03fb; }
    public String  toString()            { return "obixDriver:force"; }
  };

  static final Context pollCx = new BasicContext()
  {
    public boolean equals(Object obj)    { return this == obj; }
    public int     hashCode()            { return 0x03fd; }
    public String  toString()            { return "obixDriver:poll"; }
  };

  static final Context readSubscribedCx = new BasicContext()
  {
    public boolean equals(Object obj)    { return this == obj; }
    public int     hashCode()            { return 0x0407; }
    public String  toString()            { return "obixDriver:readSubscribed"; }
  };

  static final Context staleCx = new BasicContext()
  {
    public boolean equals(Object obj)    { return this == obj; }
    public int     hashCode()            { return 0x0409; }
    public String  toString()            { return "obixDriver:stale"; }
  };

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  private boolean attached = false;
  // Cleared for good after the first failure to make a batch.
  private boolean batchWorks = true;

  private Log                    log = null;

  // mutexRead, mutexSubscribe, mutexUnsubscribe and mutexWrite each guard their own pending
  // collection; mutexWatch guards the watch and its lease, ticket and URI updates.
  private Object mutexRead      = new Object();
  private Object mutexSubscribe = new Object();
  private Object mutexUnsubscribe = new Object();
  private Object mutexWrite     = new Object();
  private Object mutexWatch     = new Object();

  // The pending maps are keyed by href, so each holds at most one proxy per href; pendingSubscribe
  // holds proxies themselves.
  private TreeMap pendingRead        = new TreeMap();
  private HashSet pendingSubscribe   = new HashSet();
  private TreeMap pendingUnsubscribe = new TreeMap();
  private TreeMap pendingWrite       = new TreeMap();

  // Single-pass flags for doRead and doSubscribe, set under their mutexes.
  private boolean reading     = false;
  private boolean subscribing = false;

  // Counts watch.add calls that returned, for the spy page.
  private int addsCount = 0;
  private SortedMap subscriptions = Collections.synchronizedSortedMap(new TreeMap()); //href-> ext

  // Single server watch shared by all subscribed points; null when none exists.
  private SessionWatch watch = null;

  private Log sublog = Log.getLog("obix.subscription");

  // Starts as an expired ticket, so cancel() can be called before anything has been scheduled.
  Clock.Ticket refreshTicket = Clock.expiredTicket;
  private long refreshPeriod = 60*60*1000;  // one hour until a shorter stale time is seen
}
