/*
 * Forwards alarm records, acknowledgements and routed alarms from the local station to a remote
 * Niagara station device by placing them on a shared coalescing work queue that an AlarmWorker
 * drains. updateStatus compares the device's new status with the last one seen and decides whether
 * to kill the worker, start it on an emptied queue, or start it with three recovery jobs. Those
 * jobs re-query the local alarm database for records changed since lastSendTime and for pending
 * acknowledgements. The action handlers read the remembered status: they drop input while it is
 * disabled or fault, trigger recovery while it is down or the client connection is closed, and
 * then enqueue a copy of the record.
 */
package com.tridium.nd.alarm;

import com.tridium.alarm.BIUpdatableAlarmSource;
import com.tridium.alarm.BStationRecipient;
import com.tridium.alarm.BTextCustomizer;
import com.tridium.alarm.BTextOp;
import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.nd.BINiagaraDeviceExt;
import com.tridium.nd.BNiagaraStation;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmClassFolder;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.collection.BITable;
import javax.baja.driver.BDevice;
import javax.baja.driver.alarm.BAlarmDeviceExt;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.spy.SpyWriter;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIService;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Cursor;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;
import javax.baja.util.CoalesceQueue;
import javax.baja.util.ICoalesceable;
import javax.baja.util.Queue;

/**
 * The alarm extension for a Niagara station device.
 */
@NiagaraType
@NiagaraProperties({
  // These annotations produce the generated slot code below; sourceName is a prepend customizer
  // whose format resolves the display name two parents up, followed by a colon.
  @NiagaraProperty( name="alarmClass", type="String", defaultValue="defaultAlarmClass",
    facets = @Facet(
      name = "BFacets.FIELD_EDITOR",
      value = "BString.make(\"alarm:DeviceExtAlarmClassFE\")")
  ),
  @NiagaraProperty(
    name="sourceName",
    type="BTextCustomizer",
    defaultValue="new BTextCustomizer(BTextOp.prepend, BFormat.make(\"%parent.parent.displayName%:\"))"
  ),
  @NiagaraProperty(
    name="workerState",
    type="String",
    defaultValue="",
    flags = 3
  ),
  @NiagaraProperty(
    name="lastSendTime",
    type="BAbsTime",
    defaultValue="BAbsTime.NULL",
    flags = 9,
    facets = @Facet(
      name = "BFacets.SHOW_MILLISECONDS",
      value = "BBoolean.TRUE")
  ),
  @NiagaraProperty(
    name="lastSendFailureTime",
    type="BAbsTime",
    defaultValue="BAbsTime.NULL",
    flags = 9,
    facets = @Facet(
      name = "BFacets.SHOW_MILLISECONDS",
      value = "BBoolean.TRUE")
  ),
  @NiagaraProperty(
    name="lastSendFailureCause",
    type="String",
    defaultValue="",
    flags = 1
  )
})
@NiagaraAction(
  name="updateAlarm",
  parameterType="alarm:AlarmRecord",
  defaultValue="new BAlarmRecord()",
  flags = 4
)
public class BNiagaraAlarmDeviceExt extends BAlarmDeviceExt
  implements BINiagaraDeviceExt, BFoxClientConnection.Interest, BIUpdatableAlarmSource
{
  /*+ ------------------------------------------------------------ BEGIN BAJA AUTO GENERATED CODE ------------------------------------------------------------ +*/

  //region Property "alarmClass"

  /**
   * Slot for the {@code alarmClass} property.
   * Default alarm class.
   * @see #getAlarmClass
   * @see #setAlarmClass
   */
  public static final Property alarmClass = newProperty(0, "defaultAlarmClass", BFacets.make(BFacets.FIELD_EDITOR, BString.make("alarm:DeviceExtAlarmClassFE")));

  /**
   * Get the {@code alarmClass} property.
   * Default alarm class.
   * @see #alarmClass
   */
  public String getAlarmClass() { return getString(alarmClass); }

  /**
   * Set the {@code alarmClass} property.
   * Default alarm class.
   * @see #alarmClass
   */
  public void setAlarmClass(String v) { setString(alarmClass, v, null); }

  //endregion Property "alarmClass"

  //region Property "sourceName"

  /**
   * Slot for the {@code sourceName} property.
   * @see #getSourceName
   * @see #setSourceName
   */
  public static final Property sourceName = newProperty(0,
    new BTextCustomizer(BTextOp.prepend, BFormat.make("%parent.parent.displayName%:")),
    null);

  /**
   * Get the {@code sourceName} property.
   * @see #sourceName
   */
  public BTextCustomizer getSourceName() { return (BTextCustomizer)get(sourceName); }

  /**
   * Set the {@code sourceName} property.
   * @see #sourceName
   */
  public void setSourceName(BTextCustomizer v) { set(sourceName, v, null); }

  //endregion Property "sourceName"

  //region Property "workerState"

  /**
   * Slot for the {@code workerState} property.
   * @see #getWorkerState
   * @see #setWorkerState
   */
  public static final Property workerState = newProperty(3, "", null);

  /**
   * Get the {@code workerState} property.
   * @see #workerState
   */
  public String getWorkerState() { return getString(workerState); }

  /**
   * Set the {@code workerState} property.
   * @see #workerState
   */
  public void setWorkerState(String v) { setString(workerState, v, null); }

  //endregion Property "workerState"

  //region Property "lastSendTime"

  /**
   * Slot for the {@code lastSendTime} property.
   * @see #getLastSendTime
   * @see #setLastSendTime
   */
  public static final Property lastSendTime = newProperty(9, BAbsTime.NULL, BFacets.make(BFacets.SHOW_MILLISECONDS, BBoolean.TRUE));

  /**
   * Get the {@code lastSendTime} property.
   * @see #lastSendTime
   */
  public BAbsTime getLastSendTime() { return (BAbsTime)get(lastSendTime); }

  /**
   * Set the {@code lastSendTime} property.
   * @see #lastSendTime
   */
  public void setLastSendTime(BAbsTime v) { set(lastSendTime, v, null); }

  //endregion Property "lastSendTime"

  //region Property "lastSendFailureTime"

  /**
   * Slot for the {@code lastSendFailureTime} property.
   * @see #getLastSendFailureTime
   * @see #setLastSendFailureTime
   */
  public static final Property lastSendFailureTime = newProperty(9, BAbsTime.NULL, BFacets.make(BFacets.SHOW_MILLISECONDS, BBoolean.TRUE));

  /**
   * Get the {@code lastSendFailureTime} property.
   * @see #lastSendFailureTime
   */
  public BAbsTime getLastSendFailureTime() { return (BAbsTime)get(lastSendFailureTime); }

  /**
   * Set the {@code lastSendFailureTime} property.
   * @see #lastSendFailureTime
   */
  public void setLastSendFailureTime(BAbsTime v) { set(lastSendFailureTime, v, null); }

  //endregion Property "lastSendFailureTime"

  //region Property "lastSendFailureCause"

  /**
   * Slot for the {@code lastSendFailureCause} property.
   * @see #getLastSendFailureCause
   * @see #setLastSendFailureCause
   */
  public static final Property lastSendFailureCause = newProperty(1, "", null);

  /**
   * Get the {@code lastSendFailureCause} property.
   * @see #lastSendFailureCause
   */
  public String getLastSendFailureCause() { return getString(lastSendFailureCause); }

  /**
   * Set the {@code lastSendFailureCause} property.
   * @see #lastSendFailureCause
   */
  public void setLastSendFailureCause(String v) { setString(lastSendFailureCause, v, null); }

  //endregion Property "lastSendFailureCause"

  //region Action "updateAlarm"

  /**
   * Slot for the {@code updateAlarm} action.
   * @see #updateAlarm(BAlarmRecord parameter)
   */
  public static final Action updateAlarm = newAction(4, new BAlarmRecord(), null);

  /**
   * Invoke the {@code updateAlarm} action.
   * @see #updateAlarm
   */
  public void updateAlarm(BAlarmRecord parameter) { invoke(updateAlarm, parameter, null); }

  //endregion Action "updateAlarm"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraAlarmDeviceExt.class);

  //endregion Type

  /*+ ------------------------------------------------------------ END BAJA AUTO GENERATED CODE -------------------------------------------------------------- +*/
  public void updateStatus()
  {
    // Each status test compares oldStatus with the new status, so only transitions act. For
    // example, old {down} and new {ok} passes the first two tests, fails the down test, and calls
    // initWorker(true). Old {ok} and new {ok} does nothing and leaves any running worker alone.
    // Entering disabled or fault kills the worker. Entering down changes nothing here.
    BDevice device = getDevice();
    BStatus status = device.getStatus();

    if (!oldStatus.isStale() && !oldStatus.isDisabled() || status.isDisabled()) {
      if (!oldStatus.isDisabled() && status.isDisabled()) {
        if (worker != null) {
          worker.kill("disabled");
        }
      }
      else if (!oldStatus.isStale() && !oldStatus.isFault() || status.isFault()) {
        if (!oldStatus.isFault() && status.isFault()) {
          if (worker != null) {
            worker.kill("fault");
          }
        }
        else if (!oldStatus.isStale() && !oldStatus.isDown() || status.isDown()) {
          if (!oldStatus.isDown() && status.isDown()) {
          }
        }
        else {
          // back up after being down: resend what was missed
          initWorker(true);
        }
      }
      else {
        initWorker(false);
      }
    }
    else {
      initWorker(false);
    }

    // Recorded only after all the comparisons above. The action handlers also read this value to
    // decide whether to drop or recover.
    oldStatus = status;
  }

  // Status logic is deferred until the station has started. Extensions started earlier are handled
  // by stationStarted instead.
  public void started() throws Exception
  {
    // don't do anything until up and running
    if (Sys.isStationStarted()) {
      updateStatus();
    }
  }

  // Catches up on extensions whose started callback ran before the station finished starting.
  public void stationStarted() throws Exception
  {
    updateStatus();
  }

  // Either argument clears the queue first, so any items still pending are discarded. When
  // recovering, the three jobs are queued in a fixed order: new alarms, note updates, then pending
  // acks. The first two use lastSendTime as the lower bound. The worker is created once and
  // reused, and it is started only if it is not already running.
  private void initWorker(boolean enqueueMissedAlarms)
  {
    // The clear and the recovery enqueues happen under one lock on the queue, so other code that
    // locks the queue never sees a half-built recovery list.
    synchronized(workQueue) {
      workQueue.clear();

      if (enqueueMissedAlarms) {
        workQueue.enqueue(new InitNewAlarms(getLastSendTime()));
        workQueue.enqueue(new InitAlarmUpdates(getLastSendTime()));
        workQueue.enqueue(new InitAckPending());
      }
    }

    // make a worker and start it
    if (worker == null) {
      worker = new AlarmWorker(this, workQueue);
    }

    if (!worker.isRunning()) {
      worker.start();
    }
  }

  // Dropping the reference makes the next initWorker build a fresh AlarmWorker rather than restart
  // a killed one.
  public void stopped()
  {
    if (worker != null) {
      worker.kill("ext stopped");
      worker = null;
    }
  }

  public void doUpdateAlarm(BAlarmRecord alarm)
    throws Exception
  {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("BNiagaraAlarms.doUpdateAlarm: " + alarm.getTimestamp() +
                  " " + alarm.getAlarmClass() + " " + alarm.getSource());
    }

    // Disabled or faulted records are dropped rather than queued. Recovery after the device comes
    // back up is left to the time-based query.
    if (oldStatus.isDisabled() || oldStatus.isFault()) {
      // if we're disabled or faulted, just return
      return;
    }

    // The device must be a BNiagaraStation or this cast throws. Because initWorker(true) clears
    // the queue before adding its recovery jobs, this record is queued after them.
    if (oldStatus.isDown() || !(((BNiagaraStation)getDevice()).getClientConnection().isConnected())) {
      initWorker(true);
    }

    // queue up the alarm record
    workQueue.enqueue(makeAlarmRecordQueueItem(alarm));
  }

  public BBoolean doAckAlarm(BAlarmRecord alarm)
    throws Exception
  {
    // The ack works on a copy, so the caller's record keeps its full source list and hyperlink.
    BAlarmRecord ackRequest = (BAlarmRecord)alarm.newCopy();

    if (logger.isLoggable(Level.FINE)) {
      logger.fine("BNiagaraAlarms.doAckAlarm: " + ackRequest.getTimestamp() +
                  " " + ackRequest.getAlarmClass() + " " + ackRequest.getSource());
    }

    // the destination alarmService already knows about this device, so get rid of that
    // slot from the source
    BOrdList src = ackRequest.getSource();
    // Drops the last ord in the source list. A source of [point, deviceExt] becomes [point] before
    // it is sent to the remote station.
    BOrdList newSrc = BOrdList.remove(src, src.size() - 1);
    ackRequest.setSource(newSrc);

    // hyperlinkOrds should be rewritten
    BObject hyperlink = ackRequest.getAlarmData().get("hyperlinkOrd");
    if (hyperlink != null) {
      BNiagaraStation station = (BNiagaraStation)this.getParent();
      // If the hyperlink starts with this station's session ord segment, that prefix is cut off
      // and the remainder is kept. A hyperlink that does not start with it is left untouched.
      String toRemove = AlarmWorker.makeStationSessionOrdSegment(station);
      if (hyperlink.toString().startsWith(toRemove)) {
        String newHyperlink = hyperlink.toString().substring(toRemove.length());
        ackRequest.setAlarmData(
          BFacets.make(
            ackRequest.getAlarmData(),
            "hyperlinkOrd", BString.make(newHyperlink)
          )
        );
      }
    }

    // The rewriting above runs even when the ack is then dropped. The handler reports true on
    // every path that returns normally.
    if (oldStatus.isDisabled() || oldStatus.isFault()) {
      // if we're disabled or faulted, just return
      return BBoolean.make(true);
    }

    if (oldStatus.isDown() || !(((BNiagaraStation)getDevice()).getClientConnection().isConnected())) {
      initWorker(true);
    }

    // queue it up for processing
    workQueue.enqueue(makeAlarmRecordQueueItem(ackRequest));

    return BBoolean.make(true);
  }

  // Same gating as doUpdateAlarm. The record is copied when its queue item is built.
  public void doRouteAlarm(BAlarmRecord record)
    throws Exception
  {
    if (oldStatus.isDisabled() || oldStatus.isFault()) {
      // if we're disabled or faulted, just return
      return;
    }

    if (oldStatus.isDown() || !(((BNiagaraStation)getDevice()).getClientConnection().isConnected())) {
      initWorker(true);
    }

    // queue up the alarm record
    workQueue.enqueue(makeAlarmRecordQueueItem(record));
  }

  /**
   * @return all remote BStationRecipient objects with remote=THIS
   */
  public BStationRecipient[] getRegisteredStationRecipients()
  {
    // Any exception, including a failed alarm service lookup, yields an empty array instead of
    // propagating.
    try {
      Array recipients = new Array(BStationRecipient.class);
      doGetRegisteredRecipients(Sys.getService(BAlarmService.TYPE), recipients);
      return (BStationRecipient[])recipients.trim();
    }
    catch (Exception e) {
      // this is normal
      return new BStationRecipient[0];
    }
  }

  // Descends only into alarm class folders. A station recipient is collected when its
  // remoteStation string equals this device's component name, so matching is by name and not by
  // ord.
  private void doGetRegisteredRecipients(BComponent obj, Array recipients)
  {
    BComponent[] children = obj.getChildComponents();
    for (int i = 0; i < children.length; ++i) {
      if ((Object)children[i] instanceof BAlarmClassFolder) {
        doGetRegisteredRecipients(children[i], recipients);
      }
      else if ((Object)children[i] instanceof BStationRecipient) {
        if (getDevice() != null && ((BStationRecipient)(Object)children[i]).getRemoteStation().equals(getDevice().getName())) {
          recipients.add(children[i]);
        }
      }
    }
  }

  //////////////////////////////////////////////////////////////////
  // FoxClientConnection.Interest
  //////////////////////////////////////////////////////////////////
  public void clientOpened()
  {
  }

  // The connection callbacks do nothing. Loss of connection is noticed instead by the handlers'
  // isConnected checks and by device status changes.
  public void clientClosed()
  {
  }

  // The server-side callbacks delegate to the client-side ones, so both sides behave the same.
  public void serverOpened() { clientOpened(); }
  public void serverClosed() { clientClosed(); }

  //////////////////////////////////////////////////////////////////
  // Component callback overrides
  //////////////////////////////////////////////////////////////////
  public void spy(SpyWriter out)
    throws Exception
  {
    out.startProps("NiagaraAlarmDeviceExt");
    out.prop("deviceStatus", "" + oldStatus);

    // The diagnostics show the remembered device status, the queue length, up to three queued
    // element classes and the worker state.
    out.prop("queueSize", "" + workQueue.size());

    // Caps the listing at three entries. A queue of 10 shows queueElem0 to queueElem2, and a queue
    // of 1 shows only queueElem0.
    int qSize = (workQueue.size() > 3 ? 3 : workQueue.size());
    Object[] qArray = workQueue.toArray();
    for (int i = 0; i < qSize; ++i) {
      out.prop("queueElem" + i, "" + qArray[i].getClass());
    }

    if (worker == null) {
      out.prop("worker", "null");
    }
    else {
      out.prop("worker", getWorkerState());
    }
    out.endProps();
    super.spy(out);
  }

  //////////////////////////////////////////////////////////////////
  // AlarmRecordQueueItem
  //////////////////////////////////////////////////////////////////
  static class AlarmRecordQueueItem implements ICoalesceable
  {
    /**
     * Holds its own copy of the record, so later edits to the passed record do not change what is
     * queued.
     */
    AlarmRecordQueueItem(BAlarmRecord record)
    {
      this.record = (BAlarmRecord)record.newCopy();
    }

    // latest records win out over older records
    public ICoalesceable coalesce(ICoalesceable obj)
    {
      // Keeps the item whose record has the later lastUpdate. If obj was updated at 10:00 and this
      // at 10:05, this is kept. On a tie, or when obj is another kind of item, obj is kept.
      if (obj instanceof AlarmRecordQueueItem) {
        if (((AlarmRecordQueueItem) obj).record.getLastUpdate().isBefore(
          record.getLastUpdate())) {
          return this;
        }
      }
      return obj;
    }

    public Object getCoalesceKey()
    {
      // The key joins the uuid with the source state. Two updates of one alarm in the same state
      // merge, while its offnormal and normal transitions stay separate.
      return record.getUuid().toString() +
             record.getSourceState().toString();
    }

    BAlarmRecord record;
  }

  //////////////////////////////////////////////////////////////////
  // CoalesceableAlarmRecordQueueItem
  //////////////////////////////////////////////////////////////////
  static class CoalesceableAlarmRecordQueueItem
    extends AlarmRecordQueueItem
    implements ICoalesceable
  {
    /**
     * Used when the alarm service enables coalescing. Its uuid-only key lets every state of one
     * alarm merge down to the newest record.
     */
    CoalesceableAlarmRecordQueueItem(BAlarmRecord record)
    {
      super(record);
    }

    public ICoalesceable coalesce(ICoalesceable obj)
    {
      if (obj instanceof AlarmRecordQueueItem) {
        if (((AlarmRecordQueueItem) obj).record.getLastUpdate().isBefore(
          record.getLastUpdate())) {
          return this;
        }
      }
      return obj;
    }

    /**
     * Unlike the parent, the source state is left out of the key.
     */
    public Object getCoalesceKey()
    {
      return record.getUuid();
    }
  }

  // The uuid-only item is chosen only when an alarm service exists and has coalesceAlarms set. A
  // missing service or false gives the per-state item.
  private AlarmRecordQueueItem makeAlarmRecordQueueItem(BAlarmRecord record)
  {
    // If coalescing is enabled - put these alarms in a coalescing queue

    Optional<BIService> service = Sys.findService(BAlarmService.TYPE);
    if(service.isPresent()&&((BAlarmService)service.get()).getCoalesceAlarms())
    {
      return new CoalesceableAlarmRecordQueueItem(record);
    }
    else
    {
      return new AlarmRecordQueueItem(record);
    }
  }

  //////////////////////////////////////////////////////////////////
  // InitJob
  //////////////////////////////////////////////////////////////////
  interface InitJob
  {
    /**
     * A recovery step that initWorker queues alongside record items. execute queries the local
     * alarm database and enqueues what it finds on the same work queue.
     */
    void execute();
  }

  //////////////////////////////////////////////////////////////////
  // InitNewAlarms
  //////////////////////////////////////////////////////////////////
  class InitNewAlarms implements InitJob
  {
    public InitNewAlarms(BAbsTime startTime)
    {
      this.startTime = startTime;
    }

    public void execute()
    {
      // Selects every record whose lastUpdate is strictly after the start time, taken from
      // lastSendTime when the job was created.
      String query = "alarm:|bql:select * where lastUpdate > AbsTime '" +
                     startTime.encodeToString() +
                     "'";
      // Recipients are gathered before the query runs. With none, the query is skipped entirely.
      BStationRecipient [] recips = getRegisteredStationRecipients();

      // don't bother if no one cares
      if (recips.length <= 0) {
        return;
      }
      BOrd ord = BOrd.make(query);
      BITable result = (BITable)ord.resolve().get();
      // Indexed by escalation level: slot 0 holds the normally subscribed classes, and slots 1 to
      // 3 hold the classes subscribed at each escalation level.
      Array [] alarmClasses = new Array[4];
      int c = 0;
      try( Cursor cur = result.cursor()) {
        while (cur.next()) {
          // add this to the queue
          BAlarmRecord alarm = (BAlarmRecord) cur.get();

          // A missing or unrecognised escalation value leaves the level at 0, so only base
          // subscriptions are checked.
          String esc = alarm.getAlarmData().gets(BAlarmClass.ESCALATED, null);
          int escalationLevel = 0;
          if (esc != null) {
            if (esc.equals(BAlarmClass.LEVEL_1)) {
              escalationLevel = 1;
            } else if (esc.equals(BAlarmClass.LEVEL_2)) {
              escalationLevel = 2;
            } else if (esc.equals(BAlarmClass.LEVEL_3)) {
              escalationLevel = 3;
            }
          }

          for (int i = 0; i < recips.length; i++) {
            alarmClasses[0] = new Array(recips[i].getSubscribedAlarmClasses());
            alarmClasses[1] = new Array(recips[i].getSubscribedEscalatedAlarmClasses(1));
            alarmClasses[2] = new Array(recips[i].getSubscribedEscalatedAlarmClasses(2));
            alarmClasses[3] = new Array(recips[i].getSubscribedEscalatedAlarmClasses(3));

            // The record is enqueued once for each matching level per recipient. A level-2 alarm
            // whose class appears in a recipient's base and level-2 lists is enqueued twice, and c
            // counts both. Equal keys may then merge in the coalescing queue.
            for (int level = 0; level <= escalationLevel; ++level) {
              if (alarmClasses[level].contains(alarm.getAlarmClass())) {
                if (recips[i].accept(alarm)) {
                  workQueue.enqueue(makeAlarmRecordQueueItem(alarm));
                  c++;
                }
              }
            }
          }
        }
      }
      if (logger.isLoggable(Level.FINE)) {
        logger.fine("enqueued " + c + " alarms");
      }
    }

    BAbsTime startTime;

  }

  //////////////////////////////////////////////////////////////////
  // InitAlarmUpdates
  //////////////////////////////////////////////////////////////////
  class InitAlarmUpdates implements InitJob
  {
    public InitAlarmUpdates(BAbsTime startTime)
    {
      this.startTime = startTime;
    }

    public void execute()
    {
      String query = "alarm:|bql:select * where lastUpdate > AbsTime '" +
                     startTime.encodeToString() +
                     "'";
      // Narrows the query to records whose source ends with this extension's slot path, whose
      // alarm data contains notes, and that are not ack pending. Pending acks are handled by
      // InitAckPending. No recipient check is made here.
      query += " AND source LIKE '%" + getSlotPath() + "' " +
               "AND alarmData LIKE '%notes=%' " +
               "AND ackState != alarm:AckState.ackPending";
      BOrd ord = BOrd.make(query);
      BITable result = (BITable)ord.resolve().get();

      int c = 0;
      try( Cursor cur = result.cursor()) {
        while (cur.next()) {
          // add this to the queue
          BAlarmRecord alarm = (BAlarmRecord) cur.get();

          workQueue.enqueue(makeAlarmRecordQueueItem(alarm));
          c++;
        }
      }
      if (logger.isLoggable(Level.FINE)) {
        logger.fine("enqueued " + c + " alarms");
      }

    }

    BAbsTime startTime;
  }

  //////////////////////////////////////////////////////////////////
  // InitAckPending
  //////////////////////////////////////////////////////////////////
  class InitAckPending implements InitJob
  {
    public void execute()
    {
      // There is no time bound. Every ack-pending alarm is read, then filtered by source below.
      String query = "alarm:|bql:select * from ackPendingAlarms";
      BOrd ord = BOrd.make(query);
      BITable result = (BITable)ord.resolve().get();
      int c = 0;
      try( Cursor cur = result.cursor()) {
        while (cur.next()) {
          // add this to the queue
          BAlarmRecord alarm = (BAlarmRecord) cur.get();
          BOrdList src = alarm.getSource();
          // Keeps only alarms whose last source ord equals this extension's slot path. An empty
          // source list is skipped before any index is taken.
          if (src.size() == 0 ||
              !src.get(src.size() - 1).toString().equals(getSlotPath().toString())) {
            continue;
          }

          // The same source trimming and hyperlink rewriting as doAckAlarm, applied to a copy of
          // each pending alarm.
          BAlarmRecord ackRequest = (BAlarmRecord) alarm.newCopy();

          // the destination alarmService already knows about this device, so get rid of that
          // slot from the source
          BOrdList newSrc = BOrdList.remove(src, src.size() - 1);
          ackRequest.setSource(newSrc);

          // hyperlinkOrds should be rewritten
          BObject hyperlink = ackRequest.getAlarmData().get("hyperlinkOrd");
          if (hyperlink != null) {
            BNiagaraStation station = (BNiagaraStation) BNiagaraAlarmDeviceExt.this.getParent();
            String toRemove = AlarmWorker.makeStationSessionOrdSegment(station);
            if (hyperlink.toString().startsWith(toRemove)) {
              String newHyperlink = hyperlink.toString().substring(toRemove.length());
              ackRequest.setAlarmData(
                BFacets.make(
                  ackRequest.getAlarmData(),
                  "hyperlinkOrd", BString.make(newHyperlink)
                )
              );
            }
          }
          workQueue.enqueue(makeAlarmRecordQueueItem(ackRequest));
          c++;
        }
      }
      if (logger.isLoggable(Level.FINE)) {
        logger.fine("enqueued " + c + " alarm acks");
      }
    }
  }

  //////////////////////////////////////////////////////////////////
  // Fields
  //////////////////////////////////////////////////////////////////
  public static final Logger logger = Logger.getLogger("niagara.alarms");
  // Shared by the action handlers, the recovery jobs and the worker. Items with equal coalesce
  // keys are merged.
  private final Queue workQueue = new CoalesceQueue();
  // Null until the first initWorker and again after stopped. It has package access.
  AlarmWorker worker;
  // Starts stale, so the first updateStatus with a status that is not disabled takes the outer
  // else branch and calls initWorker(false).
  private BStatus oldStatus = BStatus.stale;
}
