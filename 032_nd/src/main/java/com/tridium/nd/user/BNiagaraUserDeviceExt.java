/*
 * Synchronizes network user accounts between this station's user service and a remote Niagara
 * station over the fox usersync channel, as a device extension whose parent is the station. Each
 * run goes one way: with syncOut enabled it pushes the local network users that the remote reports
 * as out of sync. With syncIn enabled it pulls remote users, first removing local network accounts
 * that no longer match and then applying local prototypes to the users it receives. Property
 * changes and user-service events set syncRequired, which schedules the sync action on a clock
 * ticket after syncDelay; doSync runs it, and a failure faults the extension and reschedules after
 * syncRetry. checkConfig recomputes the disabled, fault and down bits of status from the local
 * user service, the two enable flags and the parent station.
 */
package com.tridium.nd.user;

import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.fox.sys.BSysChannel;
import com.tridium.nd.BINiagaraDeviceExt;
import com.tridium.nd.BNiagaraStation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.driver.BDeviceExt;
import javax.baja.nre.util.Array;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIMixIn;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Slot;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserEvent;
import javax.baja.user.BUserPrototypes;
import javax.baja.user.BUserService;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * BNiagaraUserDeviceExt provides user account synchronization between
 * the local station and a remote Niagara station.
 */
public class BNiagaraUserDeviceExt
  extends BDeviceExt
  implements BIStatus, BINiagaraDeviceExt, BFoxClientConnection.Interest
{

  /**
   * Callbacks for the fox connection interest that doSync engages with this object and later
   * disengages; nothing is done on these notifications.
   */
  public void clientOpened() {}
  public void clientClosed() {}
  public void serverOpened() {}
  public void serverClosed() {}

////////////////////////////////////////////////////////////////
// Internal Accessors
////////////////////////////////////////////////////////////////
  
  public void updateStatus()
  {
    // Recomputes status and marks a sync as needed when neither the station nor this extension is
    // down or disabled. It schedules a sync only while running and at steady state, so nothing is
    // queued during station startup.
    checkConfig();
    if (!getNiagaraStation().getStatus().isDown() && !getNiagaraStation().getStatus().isDisabled() && !getStatus().isDisabled())
      setSyncRequired(true);
    if (isRunning() && getSyncRequired() && Sys.atSteadyState())
      scheduleSync(false);
  }
  
  public final BFoxClientConnection getClientConnection()
  {
    return getNiagaraStation().getClientConnection();
  }
  
  public final BUserSyncChannel getClientUserChannel()
  {
    // Looks up the channel named usersync on the station's fox client connection; syncToRemote and
    // syncFromRemote make every remote call through it.
    return (BUserSyncChannel)getNiagaraStation().getClientConnection().getChannels().get("usersync", BUserSyncChannel.TYPE);
  }
  
  public final BSysChannel getSysChannel()
  {
    return (BSysChannel)getNiagaraStation().getClientConnection().getChannels().get("sys", BSysChannel.TYPE);
  }
  
  public void checkConfig()
  {
    // are there any local problems?
    BUserService userService = null;
    // The lookup failure is swallowed, so a missing user service yields the disabled status and
    // cause below rather than an exception.
    try
    {
      userService = (BUserService)Sys.getService(BUserService.TYPE);
    }
    catch (ServiceNotFoundException e)
    {
    }
    // Both early returns leave the disabled bit set and skip the fault and down updates below, so
    // fault or down bits from earlier calls stay as they were.
    if (userService == null)
    {
      setStatus(BStatus.makeDisabled(getStatus(), true));
      setFaultCause("UserService not found.");
      return;
    }
    if (!userService.isDistributable())
    {
      setStatus(BStatus.makeDisabled(getStatus(), true));
      setFaultCause(userService.getType().getTypeName() + " does not support distribution of user accounts.");
      return;
    }
    
    boolean fault = false;
    // Disabled exactly when neither direction is enabled; syncIn=false and syncOut=false gives
    // disabled, and either one true clears it.
    setStatus(BStatus.makeDisabled(getStatus(), !getSyncInEnabled() && !getSyncOutEnabled()));
    
    // Enabling both directions is a configuration fault; while the fault bit is set, changed()
    // schedules no syncs.
    if (getSyncInEnabled() && getSyncOutEnabled())
    {
      setStatus(BStatus.makeFault(getStatus(), true));
      setFaultCause("syncIn and syncOut cannot be enabled for the same station.");
      fault = true;
    }
    
    // Clears the fault and cause left by earlier calls, including the fault doSync sets when a
    // sync fails.
    if (!fault)
    {
      setStatus(BStatus.makeFault(getStatus(), false));
      setFaultCause("");
    }
    
    // Down mirrors the parent station's own down state; it is skipped only when there is no parent
    // station.
    BNiagaraStation station = getNiagaraStation();
    if (station != null)
      setStatus(BStatus.makeDown(getStatus(), station.isDown()));
  }
  
  public BUser getPrototype(String prototypeName)
  {
    // Resolves a prototype by name from the local user service. With useDefaultPrototype an empty
    // or unknown name falls back to the default prototype. With prototypeRequired an unknown name
    // yields null, which callers treat as do not sync. For example, a name op that is absent
    // locally gives null under prototypeRequired and the default prototype under
    // useDefaultPrototype.
    BUserService userService = (BUserService)Sys.getService(BUserService.TYPE);
    if (prototypeName.length() == 0 && getSyncStrategy() == BUserSyncStrategy.useDefaultPrototype)
      return userService.getUserPrototypes().getDefaultPrototype();
    BUser proto = (BUser)userService.getUserPrototypes().get(prototypeName);
    if (proto == null && getSyncStrategy() == BUserSyncStrategy.useDefaultPrototype)
      proto = userService.getUserPrototypes().getDefaultPrototype();
    return proto;
  }
  
  public UserStatus[] getUserStatus(String[] prototypeNames)
  {
    // A "*" entry anywhere in the names selects every network user regardless of prototype;
    // syncFromRemote sends exactly that under useDefaultPrototype.
    boolean allNetUsers = false;
    for(int i = 0; i < prototypeNames.length; ++i)
    {
      if (prototypeNames[i].equals("*"))
      {
        allNetUsers = true;
        break;
      }
    }
    
    
    Array users = new Array(UserStatus.class);
    BUserService userService = (BUserService)Sys.getService(BUserService.TYPE);
    SlotCursor c = userService.getProperties();
    // Only BUser children of the user service are visited, and of those only network users are
    // reported.
    while (c.next(BUser.class))
    {
      BUser user = (BUser)c.get();
      if (!user.getNetworkUser())
        continue;
      if (allNetUsers)
      {
        users.add(new UserStatus(user));
        continue;
      }
      String userProto = user.getPrototypeName();
      // Without "*", a user with an empty prototype name is never reported.
      if (userProto.length() == 0)
        continue;
      
      for(int i = 0; i < prototypeNames.length; ++i)
      {
        if (prototypeNames[i].equals(userProto))
        {
          users.add(new UserStatus(user));
          break;
        }
      }
    }
    return (UserStatus[])users.trim();
  }
  
  public UserStatus[] getOutOfSync(UserStatus[] remoteStatus)
  {
    // Refuses when sync-in is disabled, because this method deletes local accounts as well as
    // computing the list.
    if (!getSyncInEnabled())
      throw new UserSyncException(BUserSyncChannel.lex.getText("userSync.error.syncInDisabled"));
      
    // index the status by user name
    HashMap userMap = new HashMap();
    // If the remote sends duplicate names, the last entry wins.
    for(int i = 0; i < remoteStatus.length; ++i)
      userMap.put(remoteStatus[i].getUserName(), remoteStatus[i]);
    
    // collect local accounts to remove
    ArrayList toRemove = new ArrayList(16);
    
    BUserService userService = (BUserService)Sys.getService(BUserService.TYPE);
    SlotCursor c = userService.getProperties();
    // First pass: marks for deletion each unfrozen local network user that is missing on the
    // remote, that lacks a required local prototype, or whose prototype name differs from the
    // remote one.
    while (c.next(BUser.class))
    {
      if (c.property().isFrozen())
        continue; // skip frozen accounts
      BUser localUser = (BUser)c.get();
      if (!localUser.getNetworkUser())
        continue;
      
      UserStatus remoteUser = (UserStatus)userMap.get(localUser.getName());
      if (remoteUser == null)
      {
        toRemove.add(c.property());
        continue;
      }

      // we match if we have a required prototype resolved
      if (getSyncStrategy() == BUserSyncStrategy.prototypeRequired)
      {
        BUser proto = getPrototype(remoteUser.getPrototypeName());
        if (proto == null)
        {
          toRemove.add(c.property());
          continue;
        }
      }
      
      if (!remoteUser.getPrototypeName().equals(localUser.getPrototypeName()))
      {
        toRemove.add(c.property());
        continue;
      }
    }
    
    // Removal waits until the cursor is done, so the user service is not modified while its
    // properties are being iterated.
    for(Iterator i = toRemove.iterator(); i.hasNext();)
      userService.remove((Property)i.next());
      
    // build out of sync list
    Array outOfSync = new Array(UserStatus.class);
    
    // Second pass: a remote entry is out of sync unless a local user of that name has the same
    // version and, when a prototype resolves, a prototypeVersion equal to that prototype's current
    // version. For example, remote bob v4 with prototype op and local bob v4 with a matching op
    // version is skipped. If op is edited locally, its version changes and bob is requested again.
    for(Iterator i = userMap.values().iterator(); i.hasNext();)
    {
      UserStatus status = (UserStatus)i.next();
      BUser existing = (BUser)userService.get(status.getUserName());
      BUser proto = getPrototype(status.getPrototypeName());
      
      if (getSyncStrategy() == BUserSyncStrategy.prototypeRequired && proto == null)
        continue; // don't sync users with non-existent prototypes.
      
      if (existing != null &&
          existing.getVersion().equals(status.getVersion()) && 
          (proto == null || existing.getPrototypeVersion().equals(proto.getVersion())))
        continue; // we're in sync
        
      outOfSync.add(status);
    }
    
    return (UserStatus[])outOfSync.trim();
  }
  
  public void syncUser(String userName, BUser incomingUser)
  {
    // Silently ignored when sync-in is off. Creates the account when no local user has that name;
    // otherwise replaces the existing one.
    if (!getSyncInEnabled())
      return;

    BUserService userService = (BUserService)Sys.getService(BUserService.TYPE);
    BUser localUser = (BUser)userService.get(userName);
    
    if (localUser == null)
      addUser(userName, incomingUser);
    else
      updateUser(localUser, incomingUser);
  }
  
  private void addUser(String userName, BUser newUser)
  {
    // Applies the local prototype and attaches a sync extension naming this station's device as
    // the source. It then flags the whole account readonly and adds it under the remote name as a
    // readonly property of the user service.
    applyPrototype(newUser);
    BUserSyncExt ext = new BUserSyncExt();
    ext.setSourceStation(getDevice().getSlotPathOrd());
    Property extProp = newUser.getProperty("syncExt");
    if (extProp == null)
      newUser.add("syncExt", ext, Flags.READONLY);
    else
      newUser.set(extProp, ext); // don't override flags on existing users
    
    setReadonly(newUser);
    BUserService userService = (BUserService)Sys.getService(BUserService.TYPE);
    userService.add(userName, newUser, Flags.READONLY);
  }
  
  private void updateUser(BUser existing, BUser sync)
  {
    // Same preparation as addUser, except that the incoming user replaces the value of the
    // existing property, which keeps that property's slot and flags.
    applyPrototype(sync);
    BUserSyncExt ext = new BUserSyncExt();
    ext.setSourceStation(getDevice().getSlotPathOrd());
    Property extProp = sync.getProperty("syncExt");
    if (extProp == null)
      sync.add("syncExt", ext, Flags.READONLY);
    else
      sync.set(extProp, ext); // don't override flags on existing users
    
    BUserService userService = (BUserService)Sys.getService(BUserService.TYPE);
    Property prop = userService.getProperty(existing.getName());
    if (!prop.isFrozen())
      setReadonly(sync); // do not make frozen accounts readonly.
    userService.set(prop, sync);
  }
  
  public void applyPrototype(BUser user)
  {
    // Returns without changes when the prototype does not resolve, so the user keeps its incoming
    // values and prototypeVersion.
    BUser proto = getPrototype(user.getPrototypeName());
    if (proto == null)
      return;

    // copy all local overrides
    SlotCursor c = proto.getProperties();
    // Each prototype property flagged LOCAL_OVERRIDE is copied onto the user, overwriting the
    // value that came from the remote.
    for(; c.next();)
    {
      Property p = c.property();
      if (isLocalOverride(proto, p))
        setFrom(proto, user, p);
    }

    // remove MixIns that aren't defined in the prototype
    c = user.getProperties();
    ArrayList delMixIns = new ArrayList();
    // Second pass collects the user's unfrozen mix-in properties that have no same-named property
    // on the prototype; they are removed after the loop.
    for(; c.next(); )
    {
      Property p = c.property();
      if (p.isFrozen()) // do not process frozen slots.
        continue;
      if (!p.getType().is(BIMixIn.TYPE))
        continue;

      Property fromProto = proto.getProperty(p.getName());
      if (fromProto == null)
        delMixIns.add(p);
    }

    for(int i = 0; i < delMixIns.size(); ++i)
      user.remove((Property)delMixIns.get(i));

    // Recording the prototype's version lets getOutOfSync detect later prototype edits.
    user.setPrototypeVersion(proto.getVersion());
  }
  
  private boolean isLocalOverride(BComponent parent, Slot slot)
  {
    // Tests the LOCAL_OVERRIDE bit in the slot's flags on the given parent.
    return (parent.getFlags(slot) & LOCAL_OVERRIDE) != 0;
  }
  
  private void setFrom(BUser fromUser, BUser toUser, Property p)
  {
    // Frozen properties belong to the type, so the same slot object serves both users; dynamic
    // properties are looked up by name on the target.
    Property fp = p;
    Property tp = p;
    if (!fp.isFrozen())
      tp = toUser.getProperty(fp.getName());
    
    // type access codes: 0 boolean, 2 int, 3 long, 4 float, 5 double, 6 string, 7 object
    switch(p.getTypeAccess())
    {
      case 0: toUser.setBoolean(tp, fromUser.getBoolean(fp)); break;
      case 2: toUser.setInt(tp, fromUser.getInt(fp)); break;
      case 3: toUser.setLong(tp, fromUser.getLong(fp)); break;
      case 4: toUser.setFloat(tp, fromUser.getFloat(fp)); break;
      case 5: toUser.setDouble(tp, fromUser.getDouble(fp)); break;
      case 6: toUser.setString(tp, fromUser.getString(fp)); break;
      // For objects, when both values have the same class and are complex, the source is copied
      // into the target value in place; otherwise a fresh copy is set, so the two users never
      // share one value instance.
      case 7:
        BValue fv = fromUser.get(fp);
        BValue tv = toUser.get(tp);

        if (tv.getClass() == fv.getClass() && !tv.isSimple())
          tv.asComplex().copyFrom(fv.asComplex());
        else
          toUser.set(tp, fv.newCopy()); // make a copy!
        
        break;
      default:
        throw new IllegalStateException();
    }
    
    // The override bit is cleared on the target, so the copied value is not itself marked as a
    // local override.
    toUser.setFlags(tp, toUser.getFlags(tp) & ~LOCAL_OVERRIDE);
  }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  public void started()
  {
    // Links to user events only when not disabled. Scheduling here covers only sync-out and waits
    // for steady state; if the station is not yet at steady state, atSteadyState does it.
    checkConfig();
    if (!getStatus().isDisabled())
      linkToService();

    if (getSyncOutEnabled() && getSyncRequired() && Sys.atSteadyState())
      scheduleSync(false);
  }
  
  public void atSteadyState()
  {
    // Covers the sync-out case that started deferred because the station was not yet at steady
    // state.
    if (getSyncOutEnabled() && getSyncRequired())
      scheduleSync(false);
  }

  public void stopped()
  {
    // Cancels any pending sync so no clock callback fires after the component stops.
    if (ticket != null)
      ticket.cancel();
    ticket = null;
  }
  
  public void changed(Property p, Context cx)
  {
    if (!isRunning())
      return;
      
    // Only non-readonly properties rerun checkConfig. status, faultCause and syncRequired are
    // readonly, so the writes checkConfig makes do not call it again.
    if (!Flags.isReadonly(this, p))
      checkConfig();

    // Follows the disabled bit: disabling removes the user event links, and enabling restores
    // them; linkToService does nothing when they already exist.
    if (p == status)
    {
      if (getStatus().isDisabled())
        unlinkFromService();
      else
        linkToService();
    }
    
    // A faulted extension schedules nothing below, including for syncRequired changes, until
    // checkConfig clears the fault.
    if (getStatus().isFault())
      return;
      
    if (p == syncRequired)
    {
      if (getSyncRequired())
        scheduleSync(false);
      else
        cancelSync();
    }
    else if (p == syncOutEnabled && getSyncOutEnabled() && getSyncRequired())
      scheduleSync(false);
    else if (p == syncInEnabled && getSyncInEnabled() && getSyncRequired())
      scheduleSync(false);
    else if (p == syncDelay)
    {
      // A delay change matters only for a pending ticket, which is replaced using the new delay.
      if (ticket != null)
        scheduleSync(false); // reschedule
    }
    else if (p == syncStrategy)
    {
      // Changing the strategy flags a sync, which re-enters changed() through syncRequired and
      // schedules it.
      setSyncRequired(true);
    }
  }

////////////////////////////////////////////////////////////////
// Action
////////////////////////////////////////////////////////////////

  public IFuture post(Action action, BValue arg, Context cx)
  {
    // The sync action is handed to the station's worker thread instead of running on the caller,
    // and null is returned, so no future is offered. When the device is null the request is
    // dropped. Other actions use the default dispatch.
    if (action == sync)
    {
      // run asynch action work on station's worker thread
      BNiagaraStation station = (BNiagaraStation)getDevice();      
      if (station != null)
        station.getWorker().postAsync( new Invocation(this, action, arg, cx) );
    }
    else
      return super.post(action, arg, cx);
    
    return null;
  }
  
  public void doHandleUserEvent(BUserEvent event)
  {
    // Any event from the linked user service or prototypes container marks a sync as needed;
    // changed() then schedules it after syncDelay.
    setSyncRequired(true);
  }

////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////
  
  private void linkToService()
  {
    // The presence of serviceLink is taken to mean that both links exist; they are properties of
    // this component and unlinkFromService removes them.
    if (get("serviceLink") != null)
      return;
    
    BUserService userService = (BUserService)Sys.getService(BUserService.TYPE);
    BUserPrototypes prototypes = userService.getUserPrototypes();

    // Both the user service and its prototypes container feed the hidden handleUserEvent action.
    linkTo("serviceLink", userService, BUserService.userEvent, handleUserEvent);
    linkTo("serviceProtoLink", prototypes, BUserPrototypes.userEvent, handleUserEvent);

  }
  
  private void unlinkFromService()
  {
    Property p = getProperty("serviceLink");
    if (p != null)
      remove(p);
    p = getProperty("serviceProtoLink");
    if (p != null)
      remove(p);
  }
  
  /** Implementation of the sync action. */
  public void doSync()
  {      
    // Clears the pending ticket because this run replaces it; a failure below schedules a new one.
    if (ticket != null)
    {
      ticket.cancel();
      ticket = null;
    } 
    
    // Returns early when both directions are off or the station is disabled or down; these returns
    // leave syncRequired set and record no attempt.
    if (!getSyncInEnabled() && !getSyncOutEnabled())
      return;    
    
    BNiagaraStation station = getNiagaraStation();
    
    if (station.getStatus().isDisabled())
      return;
      
    if (station.getStatus().isDown())
      return;
    
    setLastSyncAttempt(BAbsTime.now());
    
    BFoxClientConnection conn = getClientConnection();
    try
    {
      // Engages the fox connection for this interest without retrying, so a connect failure lands
      // in the catch like any other sync error. Sync-out takes precedence when both flags are on.
      conn.engageNoRetry(this);
      if (getSyncOutEnabled())
        syncToRemote();
      else if (getSyncInEnabled())
        syncFromRemote();
      
      syncComplete();
    }
    catch(Exception ex)
    {
      log.log(Level.SEVERE, "Cannot sync users with remote station.", ex);
      
      // Faults the extension, uses the exception's message (or its toString) as the cause, and
      // schedules a retry after syncRetry.
      setStatus(BStatus.makeFault(getStatus(), true));
      
      String message = ex.getMessage();
      if (message == null) message = ex.toString();
      setFaultCause(message);
      scheduleSync(true);
    } 
    // Disengages after both success and failure, but only if the engage took hold.
    if (conn.isEngaged(this)) conn.disengage(this);
  }
  
  public void scheduleSync(boolean retry)
  {
    // At most one ticket exists: any pending one is cancelled before the clock schedules the sync
    // action after syncRetry (retry) or syncDelay. With defaults, a user edit waits 30 seconds and
    // a failed attempt 5 minutes.
    if (ticket != null)
      ticket.cancel();
    ticket = Clock.schedule(this, retry?getSyncRetry():getSyncDelay(), sync, null);
    if (log.isLoggable(Level.FINE))
      log.fine("sync scheduled for " + getDevice().getName());
  }
  
  public void cancelSync()
  {
    // Does nothing when no sync is pending.
    if (ticket != null)
    {
      ticket.cancel();
      ticket = null;
      if (log.isLoggable(Level.FINE))
        log.fine("sync cancelled for " + getDevice().getName());
    } 

  }
  
  private void syncToRemote()
    throws Exception
  {
    if (log.isLoggable(Level.FINE))
      log.fine("sync users to " + getDevice().getName());
      
    // Sends the status of every local network user to the remote, which answers with the subset it
    // needs; only that subset is sent in full.
    BUserSyncChannel channel = getClientUserChannel();
    channel.startSync(true);
    
    // get a list of users to update
    BUserService userService = (BUserService)Sys.getService(BUserService.TYPE);
    Array temp = new Array(UserStatus.class, userService.getSlotCount());
    SlotCursor c = userService.getProperties();
    for(; c.next(BUser.class); )
    {
      BUser user = (BUser)c.get();
      if (user.getNetworkUser())
        temp.add(new UserStatus((BUser)c.get()));
    }
    UserStatus[] remote = (UserStatus[])temp.trim();
    UserStatus[] outOfSync = channel.getOutOfSync(remote);
    
    // send users in batches of up to 10
    for(int i = 0; i < outOfSync.length; ++i)
    {
      Array batch = new Array(BUser.class);
      // The inner loop fills a batch of at most 10 while advancing i, except after the tenth
      // element, where the outer ++i advances it. For example, 23 entries go out as indices 0-9,
      // 10-19 and 20-22.
      for(int j = 0; j < 10 && i < outOfSync.length; ++j)
      {
        BUser user = (BUser)userService.get(outOfSync[i].getUserName());
        if (user == null)
          continue;
        batch.add(user);
        if (j+1 < 10)
          i++;
      }
      channel.updateUsers((BUser[])batch.trim());
    }
    
    channel.endSync();
  }
  
  private void syncFromRemote()
    throws Exception
  {
    // request user status
    if (log.isLoggable(Level.FINE))
      log.fine("sync users from " + getDevice().getName());
    
    BUserSyncChannel channel = getClientUserChannel();
    channel.startSync(false);

    BUserService userService = (BUserService)Sys.getService(BUserService.TYPE);
    String[] protoNames = null;
    
    // Chooses which remote users to ask about. prototypeRequired asks only for users of locally
    // known prototype names, and useDefaultPrototype asks for all network users with "*". Any
    // other strategy throws, which doSync turns into a fault cause.
    if (getSyncStrategy() == BUserSyncStrategy.prototypeRequired)
      protoNames = userService.getUserPrototypes().getPrototypeNames();
    else if (getSyncStrategy() == BUserSyncStrategy.useDefaultPrototype)
      protoNames = new String[] { "*" };
    else
      throw new UserSyncException(BUserSyncChannel.lex.getText("userSync.error.unsupportedStrategy", new Object[] { getSyncStrategy().toString() }));
      
    UserStatus[] remoteUsers = channel.getUserStatus(protoNames);
    // getOutOfSync also deletes local network accounts that no longer match before it returns the
    // list of accounts to request.
    UserStatus[] outOfSync = getOutOfSync(remoteUsers);
    
    // Requests the out-of-sync users in batches of up to 10, using the same index stepping as
    // syncToRemote.
    if (outOfSync.length != 0)
    {
      // request users in batches of up to 10
      for(int i = 0; i < outOfSync.length; ++i)
      {
        Array batch = new Array(UserStatus.class);
        for(int j = 0; j < 10 && i < outOfSync.length; ++j)
        {
          batch.add(outOfSync[i]);
          if (j+1 < 10)
            i++;
        }
        channel.updateUsersFromServer((UserStatus[])batch.trim());
      }
    }
    
    channel.endSync();      
  }
  
  public void syncComplete()
  {  
    // Clearing syncRequired marks the run as done; checkConfig then clears the fault that any
    // earlier failed attempt set.
    setSyncRequired(false);
    setLastSyncSuccess(BAbsTime.now());
    checkConfig();
  }
  
////////////////////////////////////////////////////////////////
// Misc
////////////////////////////////////////////////////////////////
  
  private BNiagaraStation getNiagaraStation()
  {
    // Relies on the parent being a BNiagaraStation; the cast fails otherwise.
    return (BNiagaraStation)getParent();
  }

////////////////////////////////////////////////////////////////
// BObject
////////////////////////////////////////////////////////////////
  
  /**
   * Get the icon.
   */
  public BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.std("navOnly/users.png");

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  
  /** Enables syncing user accounts in from the remote station. */
  public static final Property syncInEnabled = newProperty(0, false, null);
  public boolean getSyncInEnabled() { return getBoolean(syncInEnabled); }
  public void setSyncInEnabled(boolean v) { setBoolean(syncInEnabled, v, null); }
  
  /** Enables syncing user accounts out to the remote station. */
  public static final Property syncOutEnabled = newProperty(0, false, null);
  public boolean getSyncOutEnabled() { return getBoolean(syncOutEnabled); }
  public void setSyncOutEnabled(boolean v) { setBoolean(syncOutEnabled, v, null); }
  
  /** Component health. */
  public static final Property status = newProperty(Flags.READONLY|Flags.TRANSIENT, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  /** Fault cause (if status is fault). */
  public static final Property faultCause = newProperty(Flags.READONLY|Flags.TRANSIENT, "", null);
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v, null); }
  
  /** User sync strategy */
  public static final Property syncStrategy = newProperty(0, BUserSyncStrategy.prototypeRequired, null);  
  public BUserSyncStrategy getSyncStrategy() { return (BUserSyncStrategy)get(syncStrategy); }
  public void setSyncStrategy(BUserSyncStrategy v) { set(syncStrategy, v, null); }
  
  /** Indicates user accounts are out of sync (temporary). */
  public static final Property syncRequired = newProperty(Flags.READONLY, true, null);  
  /**
   * syncRequired defaults to true, so a newly started extension syncs once it is able to.
   */
  public boolean getSyncRequired() { return getBoolean(syncRequired); }
  public void setSyncRequired(boolean v) { setBoolean(syncRequired, v, null); }
  
  /** Time to wait before syncing user accounts when out of sync. */
  public static final Property syncDelay = newProperty(0, BRelTime.makeSeconds(30), BFacets.make("min", BRelTime.makeSeconds(1)));
  /**
   * syncDelay has a minimum of one second and defaults to 30 seconds; syncRetry has a minimum of
   * 15 seconds and defaults to 5 minutes.
   */
  public BRelTime getSyncDelay() { return (BRelTime)get(syncDelay); }
  public void setSyncDelay(BRelTime v) { set(syncDelay, v, null); }
  
  /** Amount of time to wait before retrying a failed sync. */
  public static final Property syncRetry = newProperty(0, BRelTime.makeMinutes(5), BFacets.make("min", BRelTime.makeSeconds(15)));
  public BRelTime getSyncRetry() { return (BRelTime)get(syncRetry); }
  public void setSyncRetry(BRelTime v) { set(syncRetry, v, null); }
  
  /** Last attempted sync. */
  public static final Property lastSyncAttempt = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds", true));  
  public BAbsTime getLastSyncAttempt() { return (BAbsTime)get(lastSyncAttempt); }
  public void setLastSyncAttempt(BAbsTime v) { set(lastSyncAttempt, v, null); }
  
  /** Last successful sync (if any). */
  public static final Property lastSyncSuccess = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds", true));  
  public BAbsTime getLastSyncSuccess() { return (BAbsTime)get(lastSyncSuccess); }
  public void setLastSyncSuccess(BAbsTime v) { set(lastSyncSuccess, v, null); }
  
  /**
   * Hidden action that linkToService wires to user events; its handler doHandleUserEvent only sets
   * syncRequired.
   */
  public static final Action handleUserEvent = newAction(Flags.HIDDEN, new BUserEvent(), null);
  public void handleUserEvent(BUserEvent event) { invoke(handleUserEvent, event, null); }
  
  /** Check sync with remote station, if differences are found, sync user accounts. */
  public static final Action sync = newAction(Flags.ASYNC, null);
  /**
   * Invoking sync goes through post, which hands the work to the station worker that then runs
   * doSync.
   */
  public void sync() { invoke(sync, null, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraUserDeviceExt.class); 
  
////////////////////////////////////////////////////////////////
// Static Utils
////////////////////////////////////////////////////////////////
  
  public static BNiagaraUserDeviceExt getForStation(BNiagaraStation station)
  {
    // Returns the first property of the station that is a user device extension, or null when
    // there is none.
    SlotCursor c = station.getProperties();
    if (c.next(BNiagaraUserDeviceExt.class))
      return (BNiagaraUserDeviceExt)c.get();
    else
      return null;
  }
  
  public static void setReadonly(BComplex root)
  {
    // need to make sure root is also readonly...
    BComplex parent = root.getParent();
    // Also flags the slot that holds root in its parent, so the account's own slot is readonly as
    // well as its contents; an unparented root gets only its children flagged.
    if (parent != null)
    {
      Property p = root.getPropertyInParent();
      int flags = parent.getFlags(p);
      if ((flags & Flags.READONLY) == 0)
        parent.setFlags(p, flags | Flags.READONLY);
    }
      
    setChildrenReadonly(root);
  }
  
  private static void setChildrenReadonly(BComplex root)
  {
    SlotCursor c = root.getProperties();
    // Flags every property readonly but recurses only into component-typed values, so children of
    // other complex values keep their flags.
    for( ; c.next(); )
    {
      Property p = c.property();
      if (!Flags.isReadonly(root, p))
        root.setFlags(p, root.getFlags(p)|Flags.READONLY);
      if (p.getType().is(BComponent.TYPE))
        setChildrenReadonly((BComplex)c.get());
    }  
  }

////////////////////////////////////////////////////////////////
// Attribute
////////////////////////////////////////////////////////////////

  private Clock.Ticket ticket;
  /**
   * Logger for sync scheduling, cancellation and failures.
   */
  public static Logger log = Logger.getLogger("niagara.users");
  
  /** Flag indicating that a property value has been overridden locally. */
  public static final int LOCAL_OVERRIDE = 0x10000000;
}
