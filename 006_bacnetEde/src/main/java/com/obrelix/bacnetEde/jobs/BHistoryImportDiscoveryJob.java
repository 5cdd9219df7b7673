/*
 * Collects the trend logs of one device from the EDE data configured in the job. run checks the
 * license and the config, gets a reader from the workbench EDE service, and walks every record
 * with cursor.next(). It keeps only trend-log records whose device instance equals the job's
 * deviceId. Each kept record becomes a BEdeDiscoveryLog child carrying the object name, key name,
 * trend-log id, description and an unknown data type. Any exception fails the job, and entries
 * added before it stay in place.
 */
package com.obrelix.bacnetEde.jobs;

import com.obrelix.bacnetEde.BEdeConfig;
import com.obrelix.bacnetEde.BEdeReader;
import com.obrelix.bacnetEde.BEdeRecord;
import com.obrelix.bacnetEde.EdeCursor;
import com.obrelix.bacnetEde.wb.BWbEdeService;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetObjectType;
import javax.baja.job.BSimpleJob;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Discovers the trend logs of one device from the configured EDE files.
 */
@NiagaraType
public class BHistoryImportDiscoveryJob
  extends BSimpleJob
{

  /*+ ------------------------------------------------------------ BEGIN BHistoryImportDiscoveryJob.def ------------------------------------------------------------ +*/
  ////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////
  public BHistoryImportDiscoveryJob()
  {
    super();
  }

  /**
   * deviceId is matched against each record's device instance. The no-argument constructor leaves
   * config null and deviceId 0, so run then fails at the config check.
   */
  public BHistoryImportDiscoveryJob(BEdeConfig config, int deviceId)
  {
    this.config = config;
    this.deviceId = deviceId;
  }

  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BHistoryImportDiscoveryJob.class);
  /*+ ------------------------------------------------------------ END BHistoryImportDiscoveryJob.def ------------------------------------------------------------ +*/

  // RUN CODE
  public void run(Context cx)
    throws Exception
  {
    BWbEdeService.checkLicense();
    if (null == config || null == config.getEdePath())
    {
      failed(new BajaRuntimeException("EDE files not specified"));
      return;
    }
    try
    {
      BWbEdeService service = BWbEdeService.getService();
      BEdeReader reader = service.getReader(config);
      EdeCursor cursor = reader.getEdeCursor();
      log().message("Preparing to iterate through EDE trend logs.");

      // next() visits every record, not only devices, so the filter below must pick the trend logs
      // itself.
      while (cursor.next())
      {
        BEdeRecord record = (BEdeRecord) cursor.get();
        BBacnetObjectType objType = record.getObjectType();
        // A record is skipped unless both tests pass. For example, with deviceId 1001 a trend log
        // of device 1002 is skipped, and so is an analog input of device 1001.
        if (objType != BBacnetObjectType.trendLog || !(record.getDeviceObjInstant() == deviceId))
        {
          continue;
        }
        // The history data type is never read from the record; each log gets the lexicon "unknown"
        // text.
        String ht = HISTORY_TYPE_UNKNOWN;
        String keyName = record.getKeyName();
        String objectName = record.getObjectName();
        int instanceNumber = record.getObjInstance();
        // The id is built from the object type's ordinal and the record's instance, so it always
        // has the trend-log type.
        BBacnetObjectIdentifier id = BBacnetObjectIdentifier.make(objType.getOrdinal(), instanceNumber);
        BEdeDiscoveryLog dl = new BEdeDiscoveryLog(objectName, keyName, id, ht);
        String desc = record.getDescription();
        dl.setDescription(desc);
        // A null name lets the job assign a unique slot name per log.
        add(null, dl);
        log().message("Adding history: " + objectName);
      }
    }
    catch (Exception e)
    {
      failed(e);
    }
  }
  
  private static final Lexicon lex = Lexicon.make("bacnet");
  private static final String HISTORY_TYPE_UNKNOWN = lex.getText("historyType.unknown");
  
  // Config
  private BEdeConfig config;
  /**
   * Defaults to 0 when the no-argument constructor is used.
   */
  private int deviceId;
}
