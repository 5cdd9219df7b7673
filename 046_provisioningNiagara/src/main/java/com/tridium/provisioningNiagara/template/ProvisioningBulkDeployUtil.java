/*
 * Extends the bulk deploy workflow so templates reach remote stations over a Fox proxy session.
 * Application templates are copied into the station, installed by its template service, and that
 * job's log is forwarded to the step details. Component templates are looked up by uid and vendor,
 * copied, checked for missing modules and instantiated under a resolved parent component. Existing
 * instances are upgraded through the station's template channel. All helpers share the
 * BDeviceStepDetails of the step, and their failure paths mark it failed and complete before
 * returning null, so callers only need to test for null.
 */
package com.tridium.provisioningNiagara.template;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.install.BVersion;
import com.tridium.template.BTemplateChannel;
import com.tridium.template.BTemplateService;
import com.tridium.template.file.BNtplFile;
import com.tridium.template.file.TemplateManager;
import com.tridium.template.job.BInstallApplicationTemplateJob;
import com.tridium.template.ui.BulkDeployUtil;
import com.tridium.template.ui.file.BWbDeployableNtplFile;
import com.tridium.util.JobProgressMonitor;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.file.BIFile;
import javax.baja.fox.BFoxProxySession;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;
import javax.baja.util.BFormat;

public class ProvisioningBulkDeployUtil extends BulkDeployUtil {

  @Override
  protected List<DeployedWorksheet> loadExcelFileWorksheets(BIFile excelFile) {
    // Worksheets are read by the inherited loader without any extra filtering.
    return loadDeployedWorksheets(excelFile);
  }

  @Override
  protected BStation installApplicationToStation(DeployedWorksheet deployedWorksheet,
      DeployedRoot deployedRoot,
      BFoxProxySession station,
      BDeviceStepDetails details) {
    // Resolves the station root itself, not the parent slot path, whose value only appears in
    // failure messages.
    BComponent stationRoot = resolveRemoteDeployComponent(deployedRoot.parentComponentSlotPath,
        BOrd.make(station.getAbsoluteOrd(), "station:|slot:/"),
        details);
    BStation deployRootStation = (BStation) stationRoot;
    // A null here means the resolve helper has already marked the details failed and complete.
    if (deployRootStation == null) {
      return null;
    }
    BIFile applicationTemplateFile = null;
    Subscriber s = Subscriber.make(event -> {});

    try {
      String stationName = deployRootStation.getStationDisplayName(null);
      BTemplateService templateService = resolveTemplateService(deployRootStation);
      String fileName = deployedWorksheet.templateFile;
      details.message("template", "installApplication.copyingFile",
          new String[] {fileName, stationName});
      // A null means no template matched the worksheet's uid and vendor, and the details have
      // already been failed.
      BWbDeployableNtplFile sourceTemplateFile = resolveDeployableNtplFile(deployedWorksheet, details);
      if (sourceTemplateFile == null) {
        return null;
      }
      // The copied file's ord in the session is what the template service receives next.
      applicationTemplateFile = BInstallApplicationTemplateJob.copyApplicationTemplateToStation(
          sourceTemplateFile, deployRootStation);
      details.message("template", "installApplication.finishedCopyingFile",
          new String[] {applicationTemplateFile.getFileName()});
      details.message("template", "installApplication.startingApplicationTemplateInstallationJob");

      // Run the install job and forward its log to the step details
      DetailsMessage detailsMessage = new DetailsMessage(details);
      // The service returns the ord of the job it starts; the monitor follows that ord on the
      // station and passes each log item through DetailsMessage.
      BOrd installApplicationTemplateJobOrd = templateService.
          checkAndInstallApplicationTemplate(applicationTemplateFile.getOrdInSession());
      JobProgressMonitor jobMonitor = new JobProgressMonitor(installApplicationTemplateJobOrd,
          deployRootStation, JobProgressMonitor.makeJobLogItemMessageConsumer(
          detailsMessage::message, station.getSessionContext()));

      // Blocks until the job ends; any final state other than success, such as failed or canceled,
      // marks the step failed.
      BInstallApplicationTemplateJob job = jobMonitor.waitAndReadLog();
      if (BJobState.success.equals(job.getJobState())) {
        details.message("template", "installApplication.applicationTemplateInstalled");
      } else {
        details.failed("template", "installApplication.applicationTemplateFailedToInstall");
        details.complete(BJobState.failed);
      }
    } catch (Exception e) {
      // Any exception during copy or install fails the step, but the station is still returned,
      // the same as on the normal path.
      details.failed("template", "bulkDeploy.excelImport.bulkDeployError",
          new String[] {deployedWorksheet.templateFile, deployRootStation.getStationName()}, e);
      details.complete(BJobState.failed);
      return deployRootStation;
    } finally {
      s.unsubscribeAll();
    }
    return deployRootStation;
  }

  /**
   * Looks up the template service by its service ord against the remote station.
   */
  private BTemplateService resolveTemplateService(BStation station) {
    BTemplateService templateService =
        (BTemplateService) BOrd.make("service:template:TemplateService").get(station);
    return templateService;
  }

  @Override
  protected BComponent installTemplateToStation(DeployedWorksheet deployedWorksheet,
      DeployedRoot deployedRoot,
      BFoxProxySession station,
      BDeviceStepDetails details,
      Map<String, BFormat> componentDisplayNames) {

    // The parent slot path is resolved, with a walk from the station root as a fallback; null
    // means the details are already failed.
    BComponent rootComponent = resolveRemoteDeployComponent(deployedRoot, station, details);
    if (rootComponent == null) {
      return null;
    }
    // Leases the proxy to depth 2 so its child slots are loaded before getNavChild looks for an
    // existing instance.
    rootComponent.lease(2);
    BINavNode templateObject = rootComponent.getNavChild(deployedRoot.deployName);
    // An existing child named deployName means the template was already deployed, so the step is
    // skipped with a message and is not marked failed.
    if (templateObject !=  null) {
      details.message("provisioningNiagara", "DeployTemplateStep.skipTemplateComponentDetails",
          new String[] { deployedRoot.parentComponentSlotPath, deployedRoot.deployName, deployedWorksheet.title});
      return null;
    }

    log.log(PROVISION_LOG_LEVEL, "Root component ord: " + rootComponent.getAbsoluteOrd());

    // Copy file to station
    BNtplFile ntplFile = copyTemplateToNetworkStation(deployedWorksheet, rootComponent, details);
    // A null means the template lookup or the file update failed.
    if (ntplFile == null) {
      details.failed("template", "bulkDeploy.excelImport.templateFileCopyError", new String[]{deployedWorksheet.title});
      details.complete(BJobState.failed);
      return null;
    }

    // Check Module Dependencies
    BWbDeployableNtplFile deployableNtplFile = (BWbDeployableNtplFile)ntplFile;
    // Only the first map of the result is examined, as the modules missing on the remote station.
    java.util.List<java.util.Map<String, BVersion>> missingDependencies =  deployableNtplFile.checkRemoteModuleDependencies(rootComponent);
    java.util.Map<String, BVersion> missingElements = missingDependencies.get(0);
    // A null or empty map lets deployment go on.
    if ((missingElements != null) && (missingElements.keySet().size() > 0)) {
      StringBuilder modules = new StringBuilder();
      modules.append("\n");
      // Each key adds " Module: name" after a leading newline, so missing keys a and b give "\n
      // Module: a Module: b".
      for(String key: missingElements.keySet()) {
        modules.append(" Module: ").append(key);
      }
      details.failed("provisioningNiagara", "DeployTemplateStep.dependencyError",
          new String[]{deployedWorksheet.title, modules.toString()});
      details.complete(BJobState.failed);
      return null;
    }

    details.message("provisioningNiagara", "DeployTemplateStep.installTemplateComponentDetails",
        new String[]{deployedWorksheet.title});

    // Create component from the newly copied template component
    BComponent deployedTemplateComponent = installTemplateToStation(deployedWorksheet, deployedRoot,
        rootComponent,
        ntplFile,
        componentDisplayNames);

    if (deployedTemplateComponent == null) {
      details.failed("template", "bulkDeploy.excelImport.templateNotResolvedError",
          new String[]{deployedRoot.parentComponentSlotPath, deployedWorksheet.title});
      details.complete(BJobState.failed);
      return null;
    }

    // The display name goes on the root's property named deployName, and is skipped when the
    // worksheet value is null or empty.
    if (deployedRoot.displayName != null && !deployedRoot.displayName.isEmpty()) {
      rootComponent.setDisplayName(rootComponent.getProperty(deployedRoot.deployName),
          BFormat.make(deployedRoot.displayName),
          Context.NULL);
    }

    setComponentPosition(deployedTemplateComponent, deployedRoot.position);
    return deployedTemplateComponent;
  }

  /**
   * Upgrades an instance that is already deployed: resolves it, copies the template file again,
   * then asks the station to upgrade it. deployedSlotPath follows "station:|" as is, so it must
   * carry its own scheme, for example "slot:/Folder/Instance".
   */
  protected void upgradeTemplateInstance(TemplateManager.TemplateInfo templateInfo, String deployedSlotPath,
      BFoxProxySession station,
      BDeviceStepDetails details) {
    BOrd stationOrd = station.getAbsoluteOrd();
    BOrd deployedRootOrd = BOrd.make(stationOrd, "station:|"+deployedSlotPath);
    BComponent deployedRootComponent = resolveRemoteDeployComponent(deployedSlotPath, deployedRootOrd, details);
    if (deployedRootComponent == null) {
      return;
    }

    // Same depth-2 lease as for a fresh install before the template file is updated against this
    // component.
    deployedRootComponent.lease(2);

    if (copyTemplateToNetworkStation(templateInfo, deployedRootComponent, details) == null) {
      details.failed("template", "bulkDeploy.excelImport.templateFileCopyError", new String[]{deployedSlotPath});
      details.complete(BJobState.failed);
      return;
    }

    // The proxy session is assumed to be a BFoxSession; the template channel is taken by the name
    // "template".
    BFoxSession foxSession = (BFoxSession) station;
    BTemplateChannel templateChannel = (BTemplateChannel) foxSession.getConnection().getChannels().get("template", BTemplateChannel.TYPE);
    try {
      // The upgrade returns its progress messages as an array, and each one is forwarded in turn.
      String[] jobProgress = templateChannel.upgradeTemplate(deployedSlotPath);
      for (String message : jobProgress) {
        details.message(message);
        // Success is marked whenever a message contains "Job complete"; if none does, the details
        // are neither succeeded nor failed here.
        if (message.contains("Job complete")) {
          details.success();
        }
      }
    } catch (Exception e) {
      // Exceptions are logged and the step details are marked failed.
      log.log(Level.WARNING, "Provisioning template upgrade exception", e);
      details.failed("template", "bulkDeploy.excelImport.bulkDeployError",
          new String[] {deployedSlotPath, stationOrd.toString()}, e);
      details.complete(BJobState.failed);
    }
  }

  /**
   * Builds "station:|slot:/" plus the parent slot path, so "Drivers/Net" gives
   * "station:|slot:/Drivers/Net". If that ord is unresolved, it walks the names Drivers then Net
   * from the station root through getNextChild and fails at the first missing one. Otherwise the
   * ord is resolved again by the helper below.
   */
  private BComponent resolveRemoteDeployComponent(DeployedRoot deployedRoot, BFoxProxySession station, BDeviceStepDetails details) {
    BOrd stationOrd = station.getAbsoluteOrd();
    BOrd deployRootOrd = BOrd.make(stationOrd, "station:|slot:/" + deployedRoot.parentComponentSlotPath);
    log.log(IMPORT_LOG_LEVEL, "deployRootOrd = " + deployRootOrd);
    try {
      deployRootOrd.get();
    } catch (UnresolvedException unresolved) {
      BComponent stationRoot = BOrd.make(stationOrd, "station:|slot:/").get().asComponent();
      SlotPath deployRootSlotPath = new SlotPath("slot", deployedRoot.parentComponentSlotPath);
      String[] slotPathElements = deployRootSlotPath.getNames();
      BComponent nextComponent = stationRoot;
      for (String element : slotPathElements) {
        nextComponent =getNextChild(nextComponent, element);
        if (nextComponent == null) {
          details.failed("template", "bulkDeploy.excelImport.rootTargetError",
              new String[] {deployedRoot.parentComponentSlotPath});
          details.complete(BJobState.failed);
          return null;
        }
      }
    }

    return resolveRemoteDeployComponent(deployedRoot.parentComponentSlotPath, deployRootOrd, details);
  }

  /**
   * Resolves the ord, then requires a non-null, mounted component. componentName is used only in
   * failure messages.
   */
  private BComponent resolveRemoteDeployComponent(String componentName, BOrd componentOrd, BDeviceStepDetails details) {
    BComponent deployRootComponent = componentOrd.get().asComponent();
    log.log(IMPORT_LOG_LEVEL, "deployRootComponent = " +
        (deployRootComponent == null ? null : deployRootComponent.getAbsoluteOrd()));
    if (deployRootComponent == null) {
      details.failed("template", "bulkDeploy.excelImport.rootTargetError",
          new String[] {componentName});
      details.complete(BJobState.failed);
      return null;
    }

    // The resolved absolute ord is reported so the step log shows which component was targeted.
    details.message("provisioningNiagara", "DeployTemplateStep.resolveRemoteComponentDetails", new String[] {deployRootComponent.getAbsoluteOrd().toString()});

    if (!deployRootComponent.isMounted()) {
      details.failed("template", "bulkDeploy.excelImport.notMountedError",
          new String[] {componentName});
      details.complete(BJobState.failed);
      return null;
    }

    return deployRootComponent;
  }

  /**
   * Performs the same uid and vendor lookup as copyTemplateToNetworkStation but returns the
   * deployable file without copying it.
   */
  private BWbDeployableNtplFile resolveDeployableNtplFile(DeployedWorksheet worksheet, BDeviceStepDetails details) {
    // Lookup Template File Info for deploy
    ProvisionTemplateManager tmInstance = new ProvisionTemplateManager();
    log.log(IMPORT_LOG_LEVEL, "Locate template file for UID" + worksheet.uid + " and vendor " + worksheet.vendor);
    TemplateManager.TemplateInfo deployTemplateInfo = tmInstance.getTemplate(worksheet.uid, worksheet.vendor);
    if (deployTemplateInfo == null) {
      details.failed("template", "bulkDeploy.excelImport.templateFileNotFound",
          new String[] {worksheet.title});
      details.complete(BJobState.failed);
      return null;
    }

    // Obtain Deployable Instance of the NTPL file
    BNtplFile ntplFile = deployTemplateInfo.getNtplFile();
    BWbDeployableNtplFile deployableNtplFile;
    // Files that are not already deployable are wrapped through BWbDeployableNtplFile.make.
    if (ntplFile instanceof BWbDeployableNtplFile) {
      deployableNtplFile = (BWbDeployableNtplFile) ntplFile;
    } else {
      deployableNtplFile = BWbDeployableNtplFile.make(ntplFile);
    }

    return deployableNtplFile;
  }

  private BNtplFile copyTemplateToNetworkStation(DeployedWorksheet worksheet, BComponent deployRootComponent,
      BDeviceStepDetails details) {
    // Lookup Template File Info for deploy
    ProvisionTemplateManager tmInstance = new ProvisionTemplateManager();
    log.log(IMPORT_LOG_LEVEL, "Locate template file for UID" + worksheet.uid + " and vendor " + worksheet.vendor);
    TemplateManager.TemplateInfo deployTemplateInfo = tmInstance.getTemplate(worksheet.uid, worksheet.vendor);
    if (deployTemplateInfo == null) {
      details.failed("template", "bulkDeploy.excelImport.templateFileNotFound",
          new String[] {worksheet.title});
      details.complete(BJobState.failed);
      return null;
    }
    return copyTemplateToNetworkStation(deployTemplateInfo, deployRootComponent, details);

  }

  /**
   * The deployable file is returned only when updateNtplFile reports success. On failure it
   * returns null without touching the details, so callers record the error.
   */
  private BNtplFile copyTemplateToNetworkStation(TemplateManager.TemplateInfo deployTemplateInfo, BComponent deployRootComponent,
      BDeviceStepDetails details) {
    // Obtain Deployable Instance of the NTPL file
    BNtplFile ntplFile = deployTemplateInfo.getNtplFile();
    BWbDeployableNtplFile deployableNtplFile;
    if (ntplFile instanceof BWbDeployableNtplFile) {
      deployableNtplFile = (BWbDeployableNtplFile) ntplFile;
    } else {
      deployableNtplFile = BWbDeployableNtplFile.make(ntplFile);
    }

    details.message("provisioningNiagara", "DeployTemplateStep.copyTemplateFileDetails", new String[] {deployableNtplFile.getFileName()});

    // updateNtplFile is inherited and does the actual transfer to the station under
    // deployRootComponent.
    if (updateNtplFile(deployableNtplFile, deployRootComponent)) {
      return deployableNtplFile;
    }
    return null;
  }

  /**
   * Adapts step details into a single-argument consumer for job log lines.
   */
  class DetailsMessage {
    BDeviceStepDetails details;

    public DetailsMessage(BDeviceStepDetails details) {
      this.details = details;
    }

    void message(String message) {
      // Doubles every percent sign before the text reaches details.message, so "50%" is passed as
      // "50%%".
      details.message(message.replaceAll("%", "%%"));
    }
  }

  /**
   * An instance field, not a constant, used only for the root ord log line in
   * installTemplateToStation.
   */
  protected Level PROVISION_LOG_LEVEL = Level.FINE;
}
