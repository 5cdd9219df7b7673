package com.tridium.provisioningNiagara.tls;

import com.tridium.fox.sys.BFoxService;
import com.tridium.fox.sys.BFoxSession;
import com.tridium.install.BRemoteDaemonPlatform;
import com.tridium.nd.BNiagaraStation;
import com.tridium.platform.BPlatformSSLSettings;
import com.tridium.platform.daemon.message.UpdateSSLSettingsMessage;
import com.tridium.provisioningNiagara.ProvisioningConnectionUtil;

import java.util.Collections;
import java.util.Set;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.driver.BDeviceJobStep;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.batchJob.driver.DeviceNetworkJobOp;
import javax.baja.data.BIDataValue;
import javax.baja.driver.BDevice;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.platform.RemoteStation;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BWebService;

/**
 * {@code BSetCertificateAliasJobStep} SetCertificateAliasJobStep is used to setup a certificate alias on a remote device
 * or station.  For stations there are two services that are setup- webService and foxService. For remote daemons there
 * is one service platformSSLSettings. In all cases the record must exist, this job does not create these records.
 */
@NiagaraType
@NiagaraProperty(
  name = "alias",
  type = "String",
  defaultValue = "BString.DEFAULT"
)
public class BSetCertificateAliasJobStep
  extends BDeviceJobStep
{
/*- Generated Niagara Definitions -*/

  /*+ ------------------------------------------------------------
    BEGIN -- DO NOT EDIT-BEGIN MARKER GENERATED CODE                ---------
    ------------------------------------------------------------ */

////////////////////////////////////////////////////////////////
// Property "alias"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code alias} property.
   *
   * @see #getAlias
   * @see #setAlias
   */
  public static final Property alias = newProperty(0, BString.DEFAULT, null);

  /**
   * Get the {@code alias} property.
   *
   * @see #alias
   */
  public String getAlias() { return getString(alias); }

  /**
   * Set the {@code alias} property.
   *
   * @see #alias
   */
  public void setAlias(String v) { setString(alias, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BSetCertificateAliasJobStep.class);

  /*+ ------------------------------------------------------------
    END -- DO NOT EDIT-END MARKER GENERATED CODE                  ---------
    ------------------------------------------------------------ */

  public BSetCertificateAliasJobStep() { }

  public BSetCertificateAliasJobStep(String alias)
  {
    setAlias(alias);
  }

  @Override
  protected void doRun(BBatchJobService svc, BDeviceStepDetails details,
                       BDevice device, DeviceNetworkJobOp op) throws Exception
  {
    ProvisioningConnectionUtil util = new ProvisioningConnectionUtil(device, details);
    boolean stationRunning = util.hasRunningStation();
    if(stationRunning)
    {
      BFoxSession foxSession = util.getEngagedFoxSession();
      Exception failure = null;

      try
      {
        // Setup the web service for starting SSL connections
        BWebService webService = (BWebService)BOrd.make("service:web:WebService").get(foxSession);
        // set up lease on web service
        webService.lease();
        webService.setHttpsCert(getAlias());
        details.message("provisioningNiagara", "SetCertificateAliasJobStep.webSet");
      }
      catch (Exception ex)
      {
        details.message("provisioningNiagara", "SetCertificateAliasJobStep.error.webService");
        failure = ex;
      }

      try
      {
        // Setup the fox service for starting SSL connection
        BFoxService foxService = (BFoxService)BOrd.make("service:fox:FoxService").get(foxSession);
        // set up lease on fox service
        foxService.lease();
        foxService.setFoxsCert(getAlias());
        details.message("provisioningNiagara", "SetCertificateAliasJobStep.foxSet");
      }
      catch (Exception ex)
      {
        details.message("provisioningNiagara", "SetCertificateAliasJobStep.error.foxService");
        if (failure == null) failure = ex;
      }

      util.disengageFoxSession();
      if (failure != null) throw failure;
    }
    else // No running station, update the station configuration through the platform
    {
      RemoteStation station = util.getRemoteStation(((BNiagaraStation)device).getStationName());
      station.updateStationCertAlias(getAlias());
      details.message("provisioningNiagara", "SetCertificateAliasJobStep.webSet");
      details.message("provisioningNiagara", "SetCertificateAliasJobStep.foxSet");
    }

    BRemoteDaemonPlatform remoteDaemonPlatform = util.getRemoteDaemonPlatform();

    // Setup the local alias that is attached to the daemon connection to the remote platform.
    // Done through sending a message to the daemon that alters the config
    BPlatformSSLSettings current = remoteDaemonPlatform.getPlatformSSLSettings();
    current.setKeyAlias(getAlias());
    UpdateSSLSettingsMessage message = new UpdateSSLSettingsMessage(current, false);

    util.sendDaemonMessage(message);

    details.message("provisioningNiagara", "SetCertificateAliasJobStep.platformSet");

    details.success();
  }

  private static final BFacets TIMESTAMP_FORMAT =
    BFacets.make(new String[] {
                   "timeFormat", "showDate", "showTime", "showSeconds", "showMilliseconds"
                 },
                 new BIDataValue[] {
                   BString.make("YYYYMMDD_HHmmss"), BBoolean.TRUE, BBoolean.TRUE, BBoolean.TRUE, BBoolean.TRUE
                 });

  /**
   * Always returns singleton of device.
   */
  @Override
  public Set<BDevice> getParallelExecutionConflicts(BBatchJobService svc, BDevice device,
                                                    Set<BDevice> allDevices, DeviceNetworkJobOp op)
  {
    return Collections.singleton(device);
  }
}
