package com.tridium.nd.alarm;

import com.tridium.fox.session.IncompatibleVersionException;
import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;

import java.util.Optional;
import java.util.logging.Level;

import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.naming.BOrdList;
import javax.baja.nre.util.Array;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIService;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.util.BUuid;
import javax.baja.util.ICoalesceable;
import javax.baja.util.Queue;

/**
 * AlarmWorker is the workhorse for processing InitJobs and AlarmRecordQueue Items.  When alarms are received, it
 * will batch up a list of consecutive alarms with the same AckState and send all the alarms in one batch.
 *
 */
public class AlarmWorker implements Runnable, ICoalesceable
{

////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////

  /**
   *
   * @param ext - AlarmExt
   * @param workQueue - queue is shared by ext
   */
  AlarmWorker(BNiagaraAlarmDeviceExt ext, Queue workQueue)
  {
    this.ext = ext;
    this.workQueue = workQueue;
    // Throws ClassCastException if the ext's device is not a BNiagaraStation.
    this.station = (BNiagaraStation)ext.getDevice();
  }

////////////////////////////////////////////////////////////////
//  Attributes
////////////////////////////////////////////////////////////////

  private BFoxClientConnection getConnection()
    throws Exception
  {
    return station.getClientConnection();
  }

  private BAlarmChannel getAlarmChannel()
    throws Exception
  {
    // The connection and the "alarm" channel are looked up again on every call, never cached.
    return (BAlarmChannel)getConnection().getChannels().get("alarm", BAlarmChannel.TYPE);
  }

////////////////////////////////////////////////////////////////
//  Methods
////////////////////////////////////////////////////////////////

  public void start()
  {
    // Must be true before registration, or the first run() would exit at once.
    isAlive = true;

    // register this worker thread with the network worker,
    // which is in charge of dispatching threads
    BNiagaraNetwork net = station.getNiagaraNetwork();

    if (net != null)
      net.getWorkers().register(this, WORKER_SLEEP);
  }

  public void kill()
  {
    kill("");
  }

  /** Kill this worker thread */
  public void kill(String reason)
  {
    isAlive = false;

    // unregister the worker thread
    BNiagaraNetwork net = station.getNiagaraNetwork();
    if (net != null)
      net.getWorkers().unregister(this);

    // report back that we've stopped
    ext.setWorkerState("stopped (" + reason + ")");
    if (BNiagaraAlarmDeviceExt.logger.isLoggable(Level.FINE))
      BNiagaraAlarmDeviceExt.logger.fine("stopped (" + reason + ")");
  }

  /** Return true if this worker thread is running */
  public boolean isRunning()
  {
    return isAlive;
  }

  /**
   * Each worker thread executes according to the rules defined
   * by the dispatcher (the NiagaraNetwork workers).
   *
   * This particular worker looks for init jobs and alarm records posted
   * to the work queue, establishes a connection to the station,
   * and attempts to deliver the alarms.
   */
  @Override
  public void run()
  {
    // While this worker thread is active, process init jobs and
    // alarm records from the work queue.
    while (isAlive)
    {
      // Notify everyone else that we are waiting for alarms to process
      ext.setWorkerState("waiting for alarms...");

      // Peek at the next alarm to make sure we've got one available
      Object obj = workQueue.peek();

      try
      {
        // There was no alarm, so this worker thread needs to 
        // go back to sleep (which it does when it returns from execute())
        if (obj == null)
          break;

        // Otherwise, try to grab an alarm from the work queue
        try
        {

          // Notify everyone else that we are now attempting to establish
          // a connection to connect to the station on the other end of
          // this channel.
          ext.setWorkerState("waiting for connection...");
          if (BNiagaraAlarmDeviceExt.logger.isLoggable(Level.FINE))
            BNiagaraAlarmDeviceExt.logger.fine("waiting for connection...");

          // try establishing a connection
          IncompatibleVersionException exception = null;
          try
          {
            getConnection().engageNoRetry(ext, getConnection().getRetryPeriod().getMillis(), true);
          }
          catch (Exception e)
          {
            e.printStackTrace();
            // Leaves run() entirely with the queue untouched; the finally block below still runs
            // first.
            return; // back to waiting for an alarm

          }

          // Drains everything, including items enqueued while this loop runs, before the
          // connection is released.
          while (workQueue.size() > 0)
          {
            obj = workQueue.dequeue();

            if (obj instanceof BNiagaraAlarmDeviceExt.InitJob)
            {
              ext.setWorkerState("executing init (" + obj.getClass() + ") job...");
              if (BNiagaraAlarmDeviceExt.logger.isLoggable(Level.FINE))
                BNiagaraAlarmDeviceExt.logger.fine("executing init (" + obj.getClass() + ") job...");
              ((BNiagaraAlarmDeviceExt.InitJob)obj).execute();
              continue;
            }

            // Items of any other type are dropped.
            if (! (obj instanceof BNiagaraAlarmDeviceExt.AlarmRecordQueueItem))
              continue;

            BAlarmRecord alarm = ((BNiagaraAlarmDeviceExt.AlarmRecordQueueItem)obj).record;

            // next step is to batch up consecutive alarms with the same
            // attributes
            javax.baja.nre.util.Array alarms = new javax.baja.nre.util.Array(BAlarmRecord.class);
            javax.baja.nre.util.Array uuids = new javax.baja.nre.util.Array(BUuid.class);
            alarms.add(alarm);
            uuids.add(alarm.getUuid());

            ext.setWorkerState("batching alarms of type '" + alarm.getAckState() + "'");
            if (BNiagaraAlarmDeviceExt.logger.isLoggable(Level.FINE))
              BNiagaraAlarmDeviceExt.logger.fine("batching alarms of type '" + alarm.getAckState() + "'");

            // keep taking alarms while the next queued one has the same ack state
            while (isNextAlarmOfType(workQueue, alarm.getAckState()))
            {
              BAlarmRecord rec = ((BNiagaraAlarmDeviceExt.AlarmRecordQueueItem)workQueue.dequeue()).record;
              Optional<BIService> alarmService = Sys.findService(BAlarmService.TYPE);
              // A record whose uuid is already in this batch is dropped only when there is no
              // alarm service or the service coalesces alarms; otherwise duplicates are sent as
              // separate entries.
              if (uuids.contains(rec.getUuid()) && (!alarmService.isPresent() || ((BAlarmService)alarmService.get()).getCoalesceAlarms()) )
                continue;
              alarms.add(rec);
              uuids.add(rec.getUuid());
            }

            // send the alarms off to the server
            ext.setWorkerState("sending alarms...");
            if (BNiagaraAlarmDeviceExt.logger.isLoggable(Level.FINE))
              BNiagaraAlarmDeviceExt.logger.fine("sending " + alarms.size() + " alarms...");
            try
            {
              // The whole batch shares the first record's ack state, so this one check picks the
              // channel call for every record. A record whose last source ord is this device ext's
              // slot path is sent as an update; any other is sent as new.
              if (alarm.getAckState() == BAckState.ackPending)
              {
                getAlarmChannel().ackAlarms((BAlarmRecord[])alarms.trim());
              }
              else
              {
                // check to see if this alarm originated on this station, or if
                // this was forwarded by another station.  For new alarms, we
                // just send them back to the client station.  For previously
                // seen alarms, we send it as an update
                if (alarm.getSource().get(alarm.getSource().size() - 1).toString().equals(getAlarmChannel().getDeviceExt().getSlotPath().toString()))
                  sendAlarmUpdates((BAlarmRecord[])alarms.trim());
                else
                  getAlarmChannel().newAlarms((BAlarmRecord[])alarms.trim());
              }
              ext.setLastSendTime(BAbsTime.now());
            }
            catch (IncompatibleVersionException ive)
            {
              // If an incompatible version exception occurred, we need to
              // finish alarming before we rethrow it
              if (exception == null) exception = ive;
            }
          }

          // The first IncompatibleVersionException is held back so every remaining queue item is
          // still tried; it is thrown only once the queue is empty, which then runs the failure
          // recovery below.
          if (exception != null) throw exception;
        }
        catch (Exception e)
        {
          e.printStackTrace();

          ext.setLastSendFailureCause("Cannot send Alarms " + e);
          ext.setLastSendFailureTime(BAbsTime.now());
          if (BNiagaraAlarmDeviceExt.logger.isLoggable(Level.FINE))
            BNiagaraAlarmDeviceExt.logger.fine("Cannot send Alarms: " + e.getMessage());

          // clear the queue, and re-enqueue the current item, plus add back final init jobs for alarms and ackPending
          workQueue.clear();
          // clear() discards every queued item, so after a failure only obj and the three init
          // jobs below remain. obj is the last dequeued item, or the peeked head if the failure
          // came before any dequeue.
          workQueue.enqueue(obj);
          workQueue.enqueue(ext.new InitNewAlarms(ext.getLastSendTime()));
          workQueue.enqueue(ext.new InitAlarmUpdates(ext.getLastSendTime()));
          workQueue.enqueue(ext.new InitAckPending());

          // try to minimize connection rate with a very simple backoff
          Thread.sleep(1000);
        }
        finally
        {
          // we are done processing this alarm so disengage the channel for
          // now; we will reconnect after the next alarm is posted
          ext.setWorkerState("disengaging...");
          // The finally also runs on the empty-queue break and the failed-engage return, when
          // nothing was engaged, so disengage is guarded by isEngaged. It is also skipped while
          // ext is not running.
          if (getConnection().isEngaged(ext))
          {
            if (ext.isRunning())
              getConnection().disengage(ext);
          }
          ext.setWorkerState("disengaged");
          if (BNiagaraAlarmDeviceExt.logger.isLoggable(Level.FINE))
            BNiagaraAlarmDeviceExt.logger.fine("disengaged");
        }

      }
      catch (InterruptedException e)
      {
        // An interrupt during the backoff sleep does not end the loop; only kill() or an empty
        // queue stops it.
        e.printStackTrace();
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns false on an empty queue or an init job at the head, so a batch never reaches past an
   * init job and queue order is kept.
   */
  boolean isNextAlarmOfType(Queue q, BAckState at)
  {
    Object obj = q.peek();
    if (obj == null) return false;
    if (! (obj instanceof BNiagaraAlarmDeviceExt.AlarmRecordQueueItem)) return false;
    return ((BNiagaraAlarmDeviceExt.AlarmRecordQueueItem)obj).record.getAckState() == at;
  }

  private void sendAlarmUpdates(BAlarmRecord[] alarms)
    throws Exception
  {
    for (int i = 0; i < alarms.length; i++)
    {
      BAlarmRecord alarm = alarms[i];
      BOrdList src = alarm.getSource();
      // Strips the last source ord, the one that matched this device ext's slot path, and edits
      // the records in place before sending.
      src = BOrdList.remove(src, src.size() - 1);
      alarm.setSource(src);

      // strip the station session ord from the front of the hyperlink
      BObject hyperlink = alarm.getAlarmData().get("hyperlinkOrd");
      if (hyperlink != null)
      {
        BNiagaraStation station = (BNiagaraStation)getAlarmChannel().getDeviceExt().getParent();
        String toRemove = makeStationSessionOrdSegment(station);
        if (hyperlink.toString().startsWith(toRemove))
        {
          String newHyperlink = hyperlink.toString().substring(toRemove.length());
          alarm.setAlarmData(BFacets.make(alarm.getAlarmData(), "hyperlinkOrd", BString.make(newHyperlink)));
        }
      }
    }

    getAlarmChannel().updateAlarms(alarms);
  }

  /**
   * With foxs on and a fox port of 4911, this gives the station address followed by "|foxs:4911|";
   * the hyperlink prefix is matched against exactly this text.
   */
  static final String makeStationSessionOrdSegment(BNiagaraStation station)
  {
    StringBuffer buff = new StringBuffer();
    buff.append(station.getAddress().toString());
    buff.append("|fox");
    if (station.getClientConnection().getUseFoxs())
      buff.append("s");

    buff.append(":");
    buff.append(station.getFoxPort());
    buff.append("|");
    return buff.toString();
  }

  @Override
  public String toString()
  {
    try
    {
      return station.getName() + ":Alarm Worker";
    }
    catch (Exception e)
    {
      // Falls back if the station name cannot be read.
      return super.toString();
    }
  }

////////////////////////////////////////////////////////////////
//  ICoalesceable interface
////////////////////////////////////////////////////////////////

  @Override
  public Object getCoalesceKey()
  {
    // The key is this instance, so one worker never merges with another worker.
    return this;
  }

  /**
   * Return the given instance because we don't want to coalesce workers
   */
  @Override
  public ICoalesceable coalesce(ICoalesceable c)
  {
    // Returning the argument keeps the newer submission instead of merging the two.
    return c;
  }

////////////////////////////////////////////////////////////////
//  Fields
////////////////////////////////////////////////////////////////

  public static int WORKER_SLEEP = 1000;

  private final Queue workQueue;
  private final BNiagaraAlarmDeviceExt ext;
  private final BNiagaraStation station;
  private boolean isAlive = false;
}
