/*
 * Imports the records of a remote oBIX history into the local history database. An execute request
 * goes through post, which checks state, and is then handed to the device extension as an
 * ArchiveInvocation, which leads to doExecute. doExecute queries the remote href with an
 * obix:HistoryFilter that starts just after the last local timestamp, and it checks the response
 * path and record info. It then uses updateConfig to derive the time zone, record type and value
 * facets, creates or reconfigures the local history, and appends each returned record. A one-time
 * license check sets a fatal fault if it fails, and that fault blocks every later execute. The
 * cached device extension, firstExecute, licenseChecked, fatalFault and recordInfo are shared
 * across executions.
 */
package com.tridium.obix.driver.history;

import com.tridium.history.SchemaChangeException;

import java.util.TimeZone;

import javax.baja.driver.history.BHistoryImport;
import javax.baja.driver.util.BDescriptor;
import javax.baja.driver.util.BDescriptorState;
import javax.baja.history.BBooleanTrendRecord;
import javax.baja.history.BEnumTrendRecord;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.BStringTrendRecord;
import javax.baja.history.db.BHistoryDatabase;
import javax.baja.history.db.HistoryDatabaseConnection;
import javax.baja.log.Log;
import javax.baja.obix.driver.BObixClient;
import javax.baja.obix.driver.BObixNetwork;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.units.BUnit;
import javax.baja.util.IFuture;

import obix.Abstime;
import obix.Contract;
import obix.List;
import obix.Obj;
import obix.Str;
import obix.Uri;

/**
 * BObixHistoryImport imports the records of a remote oBIX history
 * into a local history.
 */
public class BObixHistoryImport
  extends BHistoryImport
  implements BIStatus
{
///////////////////////////////////////////////////////////////////////////
// Properties
///////////////////////////////////////////////////////////////////////////

  public static final Property href = newProperty(0, "", null);
  /**
   * The href names the remote history; doExecute adds a trailing slash before invoking it and
   * compares the response path against that normalised value.
   */
  public String getHref() { return getString(href); }
  public void setHref(String v) { setString(href, v, null); }

/////////////////////////////////////////////////////////////////
// BObixHistoryImport 
/////////////////////////////////////////////////////////////////
  
  /**
   * Get the type.
   */
  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BObixHistoryImport.class);

/////////////////////////////////////////////////////////////////
// Component Callbacks 
/////////////////////////////////////////////////////////////////

  public final void atSteadyState()
    throws Exception
  {
    // The superclass steady-state work runs first, so the import is fully started before the
    // license check is queued.
    super.atSteadyState();                                     

    if (!isDisabled())
    {
      // The license check runs later on the network's queue. If the server type is still unknown
      // when it runs, licenseChecked stays false and the check is retried when the import is
      // re-enabled.
      getObixNetwork().enqueue(
      new Runnable()
      {
        public void run()
        {
          checkObixLicense();
        }
      });
    }

    // This subclass hook is empty here; it is called right after the check is queued, not after
    // the check has run.
    hImportAtSteadyState();
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);

    // Changes made before the component is running are ignored; atSteadyState covers the first
    // check.
    if (!isRunning())
      return;

    // Only a change of the enabled property that leaves the import enabled triggers a check, and
    // checkObixLicense returns at once if the check is already done.
    if (p.equals(enabled) && !isDisabled())
    {
      // If the import was disabled but hasn't been checked against the license limit
      // check it now
      checkObixLicense();
    }
  }

  public void doExecute() 
  {
    // Once a license fault is set, every execution fails with the stored cause and never contacts
    // the server.
    if (fatalFault)
    {
      executeFail(fatalFaultCause);
      return;
    }

    BHistoryId id = getHistoryId();

    if (id.isNull())
    {
      executeFail("History id is null.");
      return;
    }

    executeInProgress();

    // This placeholder lets the catch block dump something when a failure happens before any
    // response arrives.
    Obj results = new Str("empty");

    try
    {
      BHistoryService service = (BHistoryService)Sys.getService(BHistoryService.TYPE);
      BHistoryDatabase db = service.getDatabase();
      // No return follows here; the else branch simply skips all of the import work.
      if (db == null)
      {
        executeFail("Local history database not available.");
      }
      else
      {
        // create the id of the connected device
        id = getHistoryId().fromShorthand(getObixClient().getName());

        // get the history connection and find out if we already have
        // local history
        BIHistory history = null;
        // lastTimestamp stays null when no local history exists yet, so the filter then has no
        // start and asks for every record.
        BAbsTime lastTimestamp = null;

        // Try-with-resources closes the connection on every path, including the early returns
        // below.
        try(HistoryDatabaseConnection conn = db.getDbConnection(null))
        {
          if (conn.exists(id))
          {
            history = conn.getHistory(id);
            lastTimestamp = conn.getLastTimestamp(history);
          }

          // kick off the history query
          Obj query = new Obj();
          String reqHref = getHref();
          // A trailing slash is added if missing, so "/h/x" becomes "/h/x/" before it is used as
          // the URI and in the path check.
          if (!reqHref.endsWith("/")) reqHref += "/";
          query.setIs(new Contract("obix:HistoryFilter"));
          if (lastTimestamp != null)
          {
            // The start is one millisecond after the newest stored record, so that record is not
            // fetched again; a last timestamp of 1000 ms gives a start of 1001.
            query.add(new Abstime("start", lastTimestamp.getMillis() + 1));
          }
          results = getObixClient().obixInvoke(new Uri(reqHref), query);

          // accept a response path of "/" or one that ends with the requested href
          String resultsPath = results.getHref().getPath();
          // A suffix match is used, so a response path of "/obix/h/x/" is accepted for a request
          // of "/h/x/".
          if (!resultsPath.equals("/") && !results.getHref().getPath().endsWith(reqHref))
          {
            getLog().trace(
              "Mismatch: returned href [" + results.getHref().getPath() + "] "
                + "doesn't equal requested href [" + reqHref + "]\n"
            );

            executeFail("Mismatch: respHref != reqHref");
            return;
          }

          String recInfo;
          Obj oRecInfo = results.get("recInfo");
          // A response without recInfo yields null; Objects.equals then treats null against null
          // as a match.
          recInfo = oRecInfo != null ? oRecInfo.getStr() : null;

          // Fault on import if the recordInfo is different and if this is not the first execute
          if (recordInfo != null && !java.util.Objects.equals(recInfo, recordInfo))
          {
            getLog().trace("Record type mismatch on " + this +
              " (id=" + id + ") [" + getHref() + "]: Incoming record info " + recInfo + " does not match current record info " + recordInfo);
            executeFail("Record Type mismatch");
            // The new info is stored even on a mismatch, so the next execute compares against it
            // and goes ahead; a change of record type fails exactly one run.
            recordInfo = recInfo;
            return;
          }
          else
          {
            recordInfo = recInfo;

          }

          Obj list = results.get("data");
          Obj[] records = list.list();
          int len = records.length;
          // An empty data list ends the run as OK without creating or reconfiguring any local
          // history.
          if (records == null || len == 0)
          {
            executeOk();
            return;
          }

          // our history config for this import (it is context free)
          BHistoryConfig config = new BHistoryConfig();
          // The id is the shorthand resolved against the client's name.
          config.setId(id);

          // derive the time zone, record type and value facets from the response
          updateConfig(results, config);

          // if config overrides exist we need to include them here
          BFacets facets = (BFacets)getConfigOverrides().get("valueFacets");

          // on the first execution of this import we try to augment the
          // facets with boolean facets, a BEnumRange and a BUnit for each
          // uri that is given; later executions skip these requests
          if (firstExecute)
          {
            // The flag is cleared before the remote lookups, so the lookups are not retried on
            // later executes even if one of them throws.
            firstExecute = false;

            if (facets != null)
            {
              String uri;
              // Each lookup merges its result into facets; a null result leaves facets as they
              // were.
              uri = facets.gets("boolUri", null);
              if (uri != null)
              {
                BFacets boolFacets = getObixClient().makeBoolRange(new Uri(uri));
                if (boolFacets != null)
                {
                  facets = BFacets.make(facets, boolFacets);
                }
              }

              uri = facets.gets("enumUri", null);
              if (uri != null)
              {
                BEnumRange range = getObixClient().makeEnumRange(new Uri(uri));
                if (range != null)
                {
                  facets = BFacets.make(facets, "range", range);
                }
              }

              uri = facets.gets("unitsUri", null);
              if (uri != null)
              {
                BUnit unit = getObixClient().makeUnits(new Uri(uri));
                if (unit != null)
                {
                  facets = BFacets.make(facets, "units", unit);
                }
              }
            }

            // push back the facets into the overrides
            getConfigOverrides().set("valueFacets", facets);
          }

          // make the local config which will then have the
          // config overrides applied
          config = makeLocalConfig(config);

          // If no local history exists yet, it is created here. A SchemaChangeException is traced
          // together with the old and new config, then rethrown so the outer catch fails the
          // execution.
          if (history == null)
          {
            try
            {
              getLog().trace("Creating db history for href " + getHref() + " with config:"+ config + " {id="
                +config.getId() + "; rectype=" + config.getRecordType() + "; schema=" + config.getSchema()+"}");
              // These reads exist only for trace output, and any failure in them is swallowed.
              try{getLog().trace("current config type:" + conn.getHistory(getHistoryId()).getConfig().getRecordType() +
                " schema="+ conn.getHistory(getHistoryId()).getConfig().getSchema()); }catch(Exception e) { getLog().trace("Cannot show old config type:"+e); }
              try{getLog().trace("new config type:"     + config.getRecordType() + "; schema=" + config.getSchema()); }catch(Exception e) { getLog().trace("Cannot show old config type:"+e); }
              conn.createHistory(config);
              history = conn.getHistory(id);
            }
            catch( SchemaChangeException sce ){
              getLog().trace("SchemaChangeException for href " + getHref()
                +" [id=" + getHistoryId() + "]"+ sce, sce);
              try{getLog().trace("current config type:" + conn.getHistory(getHistoryId()).getConfig().getRecordType() +
                " schema="+ conn.getHistory(getHistoryId()).getConfig().getSchema()); }catch(Exception e) { getLog().trace("Cannot show old config type:"+e); }
              try{getLog().trace("new config type:"     + config.getRecordType() + "; schema=" + config.getSchema()); }catch(Exception e) { getLog().trace("Cannot show old config type:"+e); }
              throw sce;
            }
          }
          else
          {
            // configchange only controls trace logging; reconfigureHistory below runs on every
            // execute that has an existing history.
            boolean configchange = true;  // assume change if any of the statements fails
            try{
              // Test to see if config change is actually required.
              if( conn.getHistory(getHistoryId()).getConfig().getRecordType().equals(config.getRecordType()) )
                configchange = false;
            }catch( Exception e ){
              getLog().trace("Check history config for oBIX history import on " + getHref()
                + ": Could not determine config change:" + e );
            }

            if( configchange && getLog().isTraceOn() )
            {
              getLog().trace("Reconfigure history for href " + getHref()
                +" [id=" + getHistoryId() + "]"
                +"; resp href=" + results.getHref().getPath());
              getLog().trace("response data:"+list); list.dump();
              getLog().trace("response data:"+list); list.dump();
              try{getLog().trace("current config type:" + conn.getHistory(getHistoryId()).getConfig().getRecordType() +
                " schema="+ conn.getHistory(getHistoryId()).getConfig().getSchema()); }catch(Exception e) { getLog().trace("Cannot show old config type:"+e); }
              try{getLog().trace("new config type:"     + config.getRecordType() + "; schema=" + config.getSchema()); }catch(Exception e) { getLog().trace("Cannot show old config type:"+e); }
            }
            // Reconfiguring each time applies the current overrides, such as facets augmented on
            // the first run.
            conn.reconfigureHistory(config);
          }

          // The zone is resolved once, from the first record that has a timestamp, and reused for
          // the rest of the batch.
          BTimeZone tz = null;
          for(int i = 0; i < len; ++i)
          {
            Obj record = records[i];
            BHistoryRecord rec = config.makeRecord();

            // What time zone is this in?
            Abstime ts = (Abstime)record.get("timestamp");
            if (ts != null)
            {
              if (tz == null)
              {
                TimeZone jtz = ts.getTimeZone();
                tz = BTimeZone.getTimeZone(jtz.getID());
                // If the zone is unknown by name, one is built from the Java id and raw offset;
                // the raw offset leaves daylight saving out.
                if (tz == null) tz = BTimeZone.make(jtz.getID(), jtz.getRawOffset());
              }
              // A record without a timestamp keeps whatever timestamp makeRecord gave it.
              rec.setTimestamp(BAbsTime.make(ts.getMillis(), tz));
            }

            Obj val = record.get("value");
            // The facets, possibly augmented with a range and units, guide how the oBIX value is
            // converted into a status value.
            BStatusValue sv = getObixClient().makeStatusValue(val, facets);
            rec.set("status", sv.getStatus());
            rec.set("value", sv.getValueValue());

            // Records are appended in the order the server returned them.
            conn.append(history, rec);
          }

          executeOk();
        }
      }
    }
    catch(Exception e)
    {
      // Any failure in the remote call, casts, history creation or append ends up here and fails
      // the execution.
      getLog().error("Error importing history for href " + getHref()
        + " in " + getObixClient(), e);
      executeFail(e);

      // If the failure came before the remote call returned, the dump shows the "empty"
      // placeholder.
      if (getLog().isTraceOn())
      {
        getLog().trace("results");
        results.dump();
      }
    }
  }

  public Type getDeviceExtType() { return BObixHistoryDeviceExt.TYPE; }
  public Log getLog() { return getObixHistoryDeviceExt().getLog(); }
  public BObixClient getObixClient() { return getObixHistoryDeviceExt().getObixClient(); }

  /**
   * Walks up the parent chain to the nearest BObixHistoryDeviceExt and caches it. It throws
   * IllegalStateException if there is none; stopped clears the cache, so the next call searches
   * again.
   */
  public BObixHistoryDeviceExt getObixHistoryDeviceExt()
  {
    if (deviceExt != null)
      return deviceExt;

    for(BComplex p=getParent(); p != null; p=p.getParent())
    {
      if (p instanceof BObixHistoryDeviceExt)
      {
        deviceExt = (BObixHistoryDeviceExt)p;
        break;
      }
    }

    if (deviceExt == null)
      throw new IllegalStateException();

    return deviceExt;
  }

  public BObixNetwork getObixNetwork() { return getObixClient().getObixNetwork(); }

/////////////////////////////////////////////////////////////////
// Actions 
/////////////////////////////////////////////////////////////////

  public IFuture post(Action action, BValue arg, Context cx)
  {
    // Only the execute action is intercepted; all other actions go to the superclass.
    if (action == BDescriptor.execute)
    {
      // A fatal fault or a disabled import drops the request quietly and returns null.
      if (fatalFault || isFatalFault() || isDisabled()) return null;
      if (isDown()) 
      {
        executeFail("Device is down");
        return null;
      }
      // Only an idle import is queued, so a second execute is ignored while one is pending or in
      // progress.
      if (getState() != BDescriptorState.idle) return null;
      setLastAttempt(Clock.time());
      // The state becomes pending before posting, so repeated posts fail the idle check above.
      setState(BDescriptorState.pending);
      return postExecute(action, arg, cx);
    }
 
    return super.post(action, arg, cx);
  }

  public IFuture postExecute(Action a, BValue v, Context cx)
  {
    // Execution runs through the device extension's post as an ArchiveInvocation rather than on
    // the caller's thread.
    return getObixHistoryDeviceExt().post(new ArchiveInvocation(this, a, v, cx));
  }
  
//////////////////////////////////////////////////////////////////////////
// Lifecycle 
//////////////////////////////////////////////////////////////////////////

  public void stopped()
    throws Exception
  {
    // The status is marked down and the cached device extension is dropped when the component
    // stops.
    setStatus(BStatus.down);
    deviceExt = null;
    super.stopped();
  }

//////////////////////////////////////////////////////////////////////////
// hImportOverride Hooks 
//////////////////////////////////////////////////////////////////////////

  protected void hImportAtSteadyState()
    throws Exception
  {
  }

/////////////////////////////////////////////////////////////////
// Utils 
/////////////////////////////////////////////////////////////////

  void updateConfig(Obj results, BHistoryConfig config)
  {
    // The cast assumes the response's data element is an oBIX List.
    List list = (List)results.get("data");

    // Search the list's contract, from the end, for a resolved entry
    // with a value to use as the prototype for making facets.
    Contract of = list.getOf();
    Obj proto = null;

    // Scanning from the last contract entry means later entries win; unresolved URIs are skipped.
    for(int i=of.size(); --i>=0;)
    {
      Uri uri = of.get(i);
      if (!uri.isResolved())
        continue;

      proto = uri.getResolved().get("value");
      if (proto != null)
        break;
    }

    // Use the first record's timestamp for the time zone.
    Obj[] records = list.list();
    Obj record = null;

    // The time zone is set only when records exist; otherwise config keeps its existing zone.
    if (records.length > 0)
    {
      record = records[0]; 

      Abstime ts = (Abstime)record.get("timestamp");
      BTimeZone btz = null;

      if (ts != null)
      {
        TimeZone jtz = ts.getTimeZone();
        btz = BTimeZone.getTimeZone(jtz.getID());
        if (btz == null) 
          btz = BTimeZone.make(jtz.getID(), jtz.getRawOffset());
      }

      // Fall back to default time zone.
      if (btz == null)
        btz = BTimeZone.getLocal();
  
      config.setTimeZone(btz);
    }
  
    // No prototype from the contract? Then take the first record's value.
    if (proto == null && record != null)
    {
      proto = record.get("value");
    }
   
    // This can still be null because there may be no records.
    if (proto != null)
    {
      // Derive facets from the proto and merge them with any
      // existing override facets.
      BFacets facets = getObixClient().makeFacets(BFacets.DEFAULT, proto);
      // The derived facets are added as the valueFacets override if none exists, otherwise merged
      // into it.
      BFacets base = (BFacets)getConfigOverrides().get("valueFacets");

      if (base == null)
        getConfigOverrides().add("valueFacets", facets);
      else
      {
        facets = BFacets.make(base, facets); 
        getConfigOverrides().set("valueFacets", facets);
      }
            
      // The record type comes from the prototype: bool gives boolean, enum gives enum, and int,
      // real or reltime give numeric; anything else, such as a string, is stored as a string
      // record.
      if (proto.isBool())
      {
        config.setRecordType(BBooleanTrendRecord.TYPE.getTypeSpec());
      }
      else if (proto.isEnum())
      {
        config.setRecordType(BEnumTrendRecord.TYPE.getTypeSpec());
      }
      else if (proto.isInt() || proto.isReal() || proto.isReltime())
      {
        config.setRecordType(BNumericTrendRecord.TYPE.getTypeSpec());
      }
      else
      {
        config.setRecordType(BStringTrendRecord.TYPE.getTypeSpec());
      }      
    }
  }

  private void checkObixLicense()
  {
    if (licenseChecked)
      return;

    // The result has three states: null means the server type is not known yet.
    Boolean isTridium = getObixClient().isTridiumServer();

    // If the server type is not known yet, check again later. If the server
    // is not tridium then we check the limit and set a fatal fault if exceeded.
    if (isTridium == null)
      return;
    else if (!isTridium.booleanValue())
    {
      // The foreign history limit applies only when the server-type check returns false; a limit
      // message becomes a fatal fault.
      String licenseFault = getObixNetwork().checkObixLimit("foreignHistory.limit");
      if (licenseFault != null)
      {
        configFatal(licenseFault);
      }
    }

    // Mark the license check as done.
    licenseChecked = true;
  }

  /**
   * This sets the fault checked by doExecute and post and fails the current execution with the
   * same cause.
   */
  private void configFatal(String ffc)
  {
    fatalFault = true;
    fatalFaultCause = ffc;
    executeFail(ffc);
  }

/////////////////////////////////////////////////////////////////
// Fields 
/////////////////////////////////////////////////////////////////

  private BObixHistoryDeviceExt deviceExt = null;
  private boolean firstExecute = true;         // first execution of an import
  /**
   * This is set only after the server type was known, whether or not the limit was exceeded.
   */
  private boolean licenseChecked = false;
  private boolean fatalFault = false;
  private String fatalFaultCause = null;
  /**
   * This holds the record info from the last response; while it is null, any incoming record info
   * is accepted.
   */
  private String recordInfo = null;

}
