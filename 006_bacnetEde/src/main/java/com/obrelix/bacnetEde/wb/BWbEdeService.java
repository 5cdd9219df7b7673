package com.obrelix.bacnetEde.wb;

import com.tridium.workbench.util.BWbJobService;
import com.obrelix.bacnetEde.BEdeConfig;
import com.obrelix.bacnetEde.BEdeReader;
import com.obrelix.bacnetEde.jobs.BDeviceDiscoveryJob;
import com.obrelix.bacnetEde.jobs.BHistoryImportDiscoveryJob;
import com.obrelix.bacnetEde.jobs.BPointDiscoveryJob;
import com.obrelix.bacnetEde.util.CSVReader;

import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.config.BBacnetConfigDeviceExt;
import javax.baja.bacnet.config.BBacnetDeviceObject;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.license.Feature;
import javax.baja.license.FeatureNotLicensedException;
import javax.baja.license.LicenseDatabaseException;
import javax.baja.license.LicenseManager;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.tool.BWbService;

/**
 * BWbEdeService class is the extension of BWbService, and acts as controller for EDE configurations.
 * In this class:
 * Each BEdeConfig's name, paths, delimiter and device object instance is serialized and saved
 * in configs.csv file.
 * Readers are cached per EDE path, and readers that have been unused for longer than
 * storeTime (30 minutes by default) are closed and removed on cleanup.
 */
@NiagaraType
@NiagaraProperty(
  name = "storeTime",
  type = "BRelTime",
  defaultValue = "BRelTime.makeMinutes(30)",
  flags = Flags.HIDDEN
)
@NiagaraActions(
  {
    @NiagaraAction(
      name = "cleanup"
    ),
    @NiagaraAction(
      name = "forceClear"
    )
  }
)
public class BWbEdeService extends BWbService
{

  /*-
  class BWbEdeService
  {
    properties
    {
      storeTime : BRelTime
      {
        default = BRelTime.makeMinutes(30)
        flags = hidden
      }
    }
    actions
    {
      cleanup()
      forceClear()
    }
  }
  -*/

  //region Property "storeTime"
  public static final Property storeTime = newProperty(Flags.HIDDEN, BRelTime.makeMinutes(30), null);
  public BRelTime getStoreTime() { return (BRelTime)get(storeTime); }
  public void setStoreTime(BRelTime v) { set(storeTime, v, null); }

  //endregion Property "storeTime"

  //region Action "cleanup"
  public static final Action cleanup = newAction(0, null);
  public void cleanup() {  invoke(cleanup, null, null); }
  //endregion Action "cleanup"

  //region Action "forceClear"
  public static final Action forceClear = newAction(0, null);
  public void forceClear() {  invoke(forceClear, null, null); }
  //endregion Action "forceClear"

  //region Type
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbEdeService.class);
  //endregion Type

  /**
   * Called when the service is started. In the serviceStarted()
   * method we load the csv file which contains the list of
   * all saved edeConfigurations and create them
   */
  @Override
  public void serviceStarted() throws Exception
  {
    deserializeEdeConfigFile();
  }

  /**
   * This method is responsible for deserializing the
   * edeConfigFile which is !Ede/configs.csv by default
   */
  private void deserializeEdeConfigFile()
  {
    // This is the same path serializeEdeConfigs writes to, so configs saved on stop are read back
    // on start.
    BOrd fileOrd = BOrd.make("file:" + CONFIG_FILE_PATH);
    try
    {
      if(null == fileOrd) return; //If there is nothing to deserialize, go ahead and leave.
      BIFile         file   = (BIFile) fileOrd.get();
      CSVReader reader = new CSVReader(file, CONFIG_FILE_DELIM);
      String[]       readline;
      while(null != (readline = reader.readLine()) && readline.length > 0)
      {
        try
        {
        BEdeConfig config = new BEdeConfig();
        //Start "unzipping" csv file
        String   configName             = readline[0];
        BOrd edePath                = BOrd.make(readline[1]);
        BOrd stateTextsPath         = BOrd.make(readline[2]);
        BOrd unitsPath              = BOrd.make(readline[3]);
        String delimiter            = readline[4];
        // A row that is too short or has a non-numeric instance throws here. The catch at the end
        // of the loop logs it and skips that row only, and the remaining rows are still read.
        int    deviceObjInstance    = Integer.parseInt(readline[5]);
        //Setting values of config to info loaded in above ords/variables
        config.setConfigName(configName);
        config.setEdePath(edePath);
        config.setStateTextsPath(stateTextsPath);
        config.setUnitsPath(unitsPath);
        config.setDelimiter(delimiter);
        config.setDeviceObjInstance(deviceObjInstance);
        // The reader is cached under the config's EDE path before the config is added, so it
        // exists as soon as the service has started.
        this.getReader(config);//Create and cache the reader
        // The stored name may hold characters not allowed in a slot name, so it is escaped before
        // use.
        String name = SlotPath.escape(configName);
        this.add(name,config);
        }
        catch(Exception e)
        {
          log.warning("Failed to parse EDE Configuration row: "+e.getMessage());
        }
      }
    }
    catch(UnresolvedException ue)
    {
      // A missing file only logs a warning, and the service starts with no configs.
      log.warning("Unable to load Ede Configurations file: "+ue.getMessage());
    }
    catch(Exception e)
    {
      log.warning("Failed to parse EDE Configuration file: "+e.getMessage());
    }
  }

  /**
   * Very opposite of the serviceStarted() method, the serviceStopped()
   * takes all existing edeConfigurations and stores them in the edeConfigurations
   * file
   */
  public void serviceStopped() throws Exception
  {
    // Configs are written out before the reader cache is emptied.
    this.serializeEdeConfigs();
    doForceClear();
  }

  /**
   * Writes all child BEdeConfig entries to the configurations file.
   */
  private void serializeEdeConfigs()
  {
    try
    {
      //Get the file to serialize config points to
      FilePath path = new FilePath(CONFIG_FILE_PATH);
      BIFile file = BFileSystem.INSTANCE.findFile(path);
      // On the first save the file does not exist yet, so it is created.
      if(null == file) file = BFileSystem.INSTANCE.makeFile(path);
      StringBuilder buf = new StringBuilder();
      //Get all BEdeConfig children in the service
      BEdeConfig[] configs = (BEdeConfig[])this.getChildren(BEdeConfig.class);
      //setup iteration access to each BEdeConfig
      for(BEdeConfig config : configs)
      {
        String configName                 = config.getConfigName();
        BOrd edePath                = config.getEdePath();
        BOrd stateTextsPath         = config.getStateTextsPath();
        BOrd unitsPath              = config.getUnitsPath();
        String delimiter            = config.getDelimiter();
        int    deviceObjInstance    = config.getDeviceObjInstance();
        //Append buffer with string of each iteration of object's information
        buf.append(configName).append(CONFIG_FILE_DELIM);
        buf.append(edePath).append(CONFIG_FILE_DELIM);
        buf.append(stateTextsPath).append(CONFIG_FILE_DELIM);
        buf.append(unitsPath).append(CONFIG_FILE_DELIM);
        buf.append(delimiter).append(CONFIG_FILE_DELIM);
        // The last field ends the row with a newline instead of a delimiter.
        buf.append(deviceObjInstance).append("\n");
      }
      //write buffer to file and save.
      file.write(buf.toString().getBytes());
    }
    catch(Exception e)
    {
      log.warning("Failed to serialize EDE Configurations to file: "+e.getMessage());
    }
  }

  // Returns the cached reader for the config's EDE path, creating and caching one on first
  // request.
  public BEdeReader getReader(BEdeConfig readerId)
  {
    BOrd edePath = readerId.getEdePath();
    // The cache key is the EDE path alone, so configs sharing a path share one reader, built from
    // whichever config asked first.
    BEdeReader reader = store.get(edePath);
    if (null == reader) {
      reader = new BEdeReader(readerId);
      store.put(edePath, reader);
    }
    return reader;
  }

  /**
   * Closes and removes readers that have been unused for longer than storeTime.
   */
  public void doCleanup()
  {
    BRelTime expirationTime = getStoreTime();
    List<BOrd> toRemove = new LinkedList<BOrd>();
    // Expired keys are collected first and removed in a second loop, because removing entries from
    // the Hashtable while iterating its key set would break the iteration.
    Set keySet = store.keySet();
    BAbsTime now = BAbsTime.now();
    for(Object keyObject : keySet)
    {
      BOrd keyPath = (BOrd)keyObject;
      BEdeReader reader = store.get(keyPath);
      BAbsTime timeLastUsed = reader.getTimeLastUsed();
      BRelTime lapsedTime = timeLastUsed.delta(now);
      // Only idle times strictly longer than storeTime expire. With the default 30 minutes, a
      // reader idle for 31 minutes is closed, and one idle for exactly 30 minutes is kept.
      if(lapsedTime.getMillis() > expirationTime.getMillis())
      {
        reader.close();
        toRemove.add(keyPath);
      }
    }
    for(Object toRemoveObject : toRemove)
    {
      BOrd keyPath = (BOrd)toRemoveObject;
      store.remove(keyPath);
    }
  }

  /**
   * Closes and removes all cached readers
   */
  public void doForceClear()
  {
    // Every cached reader is closed before the map is emptied, whatever its idle time.
    Collection values = store.values();
    for(Object value : values)
    {
      BEdeReader reader = (BEdeReader)value;
      reader.close();
    }
    store.clear();
  }

  /**
   * Submits a device discovery job for the given config and network
   * to the workbench job service.
   */
  public BOrd submitDeviceDiscovery(BEdeConfig  config, BBacnetNetwork network, Context cx)
  {
    BWbJobService service = getJobService();
    BDeviceDiscoveryJob job = new BDeviceDiscoveryJob(network, config);
    BOrd jobOrd = service.submit(job, cx);
    return jobOrd;
  }

  BOrd submitPointDiscovery(BEdeConfig config, BBacnetDevice device, Context cx)
  {
    BWbJobService service = getJobService();
    // The device, its config extension and its device object are leased in turn so the object id
    // read below is loaded.
    device.lease();
    BBacnetConfigDeviceExt deviceConfig = (BBacnetConfigDeviceExt)device.getConfig();
    deviceConfig.lease();
    BBacnetDeviceObject deviceObject = (BBacnetDeviceObject)deviceConfig.getDeviceObject();
    deviceObject.lease();
    int instance = deviceObject.getObjectId().getInstanceNumber();
    // Only the device whose object instance matches the EDE config gets a job. Any other device
    // raises a runtime exception instead.
    if(instance == config.getDeviceObjInstance())
    {
      BPointDiscoveryJob job = new BPointDiscoveryJob(config,device);
      BOrd jobOrd = service.submit(job, cx);
      return jobOrd;
    }
    else
    {
      throw new BajaRuntimeException("No device found with instance ID: "+config.getDeviceObjInstance());
    }
  }

  BOrd submitHistoryImportDiscovery(BEdeConfig config, BBacnetDevice device, Context cx)
  {
    BWbJobService jobService = getJobService();
    device.lease();
    BBacnetConfigDeviceExt deviceConfig = (BBacnetConfigDeviceExt)device.getConfig();
    deviceConfig.lease();
    BBacnetDeviceObject deviceObject = (BBacnetDeviceObject)deviceConfig.getDeviceObject();
    deviceObject.lease();
    int instance = deviceObject.getObjectId().getInstanceNumber();
    if(instance == config.getDeviceObjInstance())
    {
      // This job is given the instance number rather than the device itself.
      BHistoryImportDiscoveryJob job = new BHistoryImportDiscoveryJob(config,instance);
      BOrd jobOrd = jobService.submit(job, cx);
      return jobOrd;
    }
    else
    {
      throw new BajaRuntimeException("No device found with instance ID: "+config.getDeviceObjInstance());
    }
  }

  public static BWbEdeService getService()
  {
    // The tool ord uses this type's module name, so the lookup follows the module this class is
    // loaded from.
    return (BWbEdeService)(BOrd.make("tool:"+TYPE.getModule().getModuleName()+":WbEdeService|slot:/").get());
  }

  private static BWbJobService getJobService()
  {
    return (BWbJobService)(BOrd.make("tool:workbench:WbJobService|slot:/").get());
  }

  public static Feature checkLicense() throws FeatureNotLicensedException, LicenseDatabaseException
  {
    LicenseManager licenseManager = Sys.getLicenseManager();
    return licenseManager.checkFeature(LICENSE_VENDOR, LICENSE_FEATURE);
  }

  public void changed(Property prop, Context cx)
  {
    BValue bValue = get(prop);
    // Only BEdeConfig children matter. A reader is rebuilt only when one is already cached under
    // the config's current EDE path. Otherwise getReader creates it later on demand.
    if(bValue.getType().is(BEdeConfig.TYPE))
    {
      BEdeConfig readerId = (BEdeConfig)bValue;
      BOrd edePath = readerId.getEdePath();
      BEdeReader reader = store.get(edePath);
      if((null == reader) || (edePath == BOrd.NULL)) return;
      store.remove(edePath);
      reader.close();
      reader = new BEdeReader(readerId);
      store.put(edePath,reader);
    }
  }

  @Override
  public BIcon getIcon() { return icon; }
  static final BIcon icon = BIcon.make("module://"+BWbEdeService.TYPE.getModule().getModuleName()+"/res/EDE.png");

  private static final String CONFIG_FILE_PATH   = "!Ede/configs.csv";
  // Separator for configs.csv only. Each config's own EDE delimiter is stored as a field of its
  // row.
  private static final char CONFIG_FILE_DELIM   = '>';
  private static final Logger log = Logger.getLogger("EdeService");
  private static final String LICENSE_VENDOR = "Tridium";
  private static final String LICENSE_FEATURE = "bacnetEde";

  // Instance Data
  private final Hashtable<BOrd, BEdeReader> store = new Hashtable();
}
