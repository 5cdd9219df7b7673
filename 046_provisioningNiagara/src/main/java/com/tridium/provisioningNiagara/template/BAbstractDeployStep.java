/*
 * Deploys template worksheets from an Excel file to a Niagara station, acting as the shared base
 * for template and application deploy steps. doRun first checks that the file ord resolves to an
 * .xls file that sits directly in the template cache folder, then loads its worksheets. With an
 * engaged Fox session it runs three passes. The first installs every root whose device target
 * matches this station by calling the subclass's installTemplate, which can record display names
 * in a shared map. The second applies those collected display names. The third configures each
 * root whose deployedTemplate field was set during the first pass. The Fox session is always
 * disengaged, and the step fails as a whole only when installs were tried and every one of them
 * failed.
 */
package com.tridium.provisioningNiagara.template;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.nd.BNiagaraStation;
import com.tridium.provisioningNiagara.ProvisioningConnectionUtil;
import com.tridium.template.ui.BulkDeployUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.driver.BDeviceJobStep;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.batchJob.driver.DeviceNetworkJobOp;
import javax.baja.driver.BDevice;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.fox.BFoxProxySession;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNameMap;
import javax.baja.util.Lexicon;

/**
 * Batch Job step to deploy the Excel items
 *
 */
@NiagaraType
@NiagaraProperty(
   name = "excelFileOrd",
   type = "BOrd",
   defaultValue = "BOrd.DEFAULT"
)
public abstract class BAbstractDeployStep
   extends BDeviceJobStep
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.provisioningNiagara.template.BAbstractDeployStep(0)1.0$ @*/

////////////////////////////////////////////////////////////////
// Property "excelFileOrd"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code excelFileOrd} property.
   * @see com.tridium.provisioningNiagara.template.BAbstractDeployStep#getExcelFileOrd
   * @see com.tridium.provisioningNiagara.template.BAbstractDeployStep#setExcelFileOrd
   */
  public static final Property excelFileOrd = newProperty(0, BOrd.DEFAULT, null);

  /**
   * Get the {@code excelFileOrd} property.
   * @see com.tridium.provisioningNiagara.template.BAbstractDeployStep#excelFileOrd
   */
  public BOrd getExcelFileOrd() { return (BOrd)get(excelFileOrd); }

  /**
   * Set the {@code excelFileOrd} property.
   * @see com.tridium.provisioningNiagara.template.BAbstractDeployStep#excelFileOrd
   */
  public void setExcelFileOrd(BOrd v) { set(excelFileOrd, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  /**
   * The type is loaded once, when the class initializes, and is shared by this abstract base.
   */
  public static final Type TYPE = Sys.loadType(BAbstractDeployStep.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

   @Override
   protected void doRun(BBatchJobService svc, BDeviceStepDetails details, BDevice device, DeviceNetworkJobOp opIn)
      throws Exception
   {
      // The target device must be a BNiagaraStation, because the cast throws for any other device
      // type.
      BNiagaraStation station = (BNiagaraStation) device;

      // Cancellation is checked before any file or network work starts.
      checkCanceled(station);

      BIFile excelFile = (BIFile) getExcelFileOrd().resolve().get();

      //exit if excelFile is not a xls
      if (excelFile == null || !excelFile.getExtension().equalsIgnoreCase("xls"))
      {
         // When the ord does not resolve, the ord text is reported in the message. Otherwise the
         // file name is reported, for example "points.xlsx", which fails the extension test
         // because only "xls" in any letter case is accepted.
         details.failed("provisioningNiagara", "DeployTemplateStep.excelFileError",
            new String[] {excelFile == null ? getExcelFileOrd().toString() : excelFile.getFileName()});
         // Every early exit both records the failure message and moves the details to the failed
         // state before returning.
         details.complete(BJobState.failed);
         return;
      }

      // exit if Excel file source path does not match template file cache
      if (excelFile.getFileSpace() == null)
      {
         // A file with no file space cannot be placed in a path, so the check of its parent folder
         // against the template cache is not possible and the step stops here.
         details.failed("provisioningNiagara", "DeployTemplateStep.fileSpaceError",
            new String[] {excelFile.getFileName()});
         details.complete(BJobState.failed);
         return;
      }
      // The parent folder of the Excel file is compared with the path parsed from the last query
      // of the "file:^templateCache" ord.
      FilePath templatePath = excelFile.getFilePath();
      FilePath parentPath = templatePath.getParent();
      BOrd cacheOrd = BOrd.make("file:^templateCache");
      OrdQuery[] ordQueries = cacheOrd.parse();
      // The last query of the parsed ord is cast to FilePath to get the cache folder for the
      // comparison.
      FilePath cachePath = (FilePath) ordQueries[ordQueries.length - 1];
      // Only an exact folder match passes. A file at ^templateCache/a.xls passes, while one at
      // ^templateCache/sub/a.xls has the parent ^templateCache/sub and fails.
      if (parentPath.compareTo(cachePath) != 0)
      {
         details.failed("provisioningNiagara", "DeployTemplateStep.excelFilePathError",
            new String[] {parentPath.toString(), cachePath.toString()});
         details.complete(BJobState.failed);
         return;
      }
      log.log(LOG_LEVEL, "Excel file path: " + templatePath.toString());

      // create instance of ProvisioningBulkDeployUtil
      ProvisioningBulkDeployUtil bulkDeploy = new ProvisioningBulkDeployUtil();

      // exit if Excel file worksheet contents cannot be read
      List<BulkDeployUtil.DeployedWorksheet> deployedWorksheets = bulkDeploy.loadExcelFileWorksheets(excelFile);
      // A null result and an empty worksheet list are both treated as an unreadable file.
      if (deployedWorksheets == null || deployedWorksheets.isEmpty())
      {
         details.failed("template", "bulkDeploy.excelImport.importFileError",
            new String[] {excelFile.getFileName()});
         details.complete(BJobState.failed);
         return;
      }

      // attempt to engage FoxSession
      ProvisioningConnectionUtil util = new ProvisioningConnectionUtil(device, details);
      // Attempts count only the roots that target this station. Roots skipped by the device target
      // check are not counted.
      int installAttempts = 0;
      int installSuccesses = 0;
      // The try block covers every use of the session, so the finally clause disengages it even on
      // an exception or on the early return below.
      try
      {
         BFoxSession session = util.getEngagedFoxSession();
         // The map is keyed by the parent component of each installed template, so several
         // templates under one parent share a single merged name map.
         HashMap<BComponent, BNameMap> displayNames = new HashMap<>();
         // install template roots for each root
         for (BulkDeployUtil.DeployedWorksheet deployedWorksheet : deployedWorksheets)
         {
            // Install pass: every root of every worksheet is handled here before any configuration
            // happens.
            for (BulkDeployUtil.DeployedRoot deployedRoot : deployedWorksheet.deployedRoots)
            {
               // skip installation and configuration if device target does not match station name
               if (!isDeviceTargetValid(deployedRoot, station))
               {
                  // A root that targets another device only adds an informational message and does
                  // not change the step state.
                  details.message("provisioningNiagara", "DeployTemplateStep.deviceTargetMatchFailDetails",
                     new String[] {deployedRoot.deviceTarget, deployedWorksheet.title});
                  continue;
               }

               // The message names the template type, worksheet title, version, deploy name and
               // parent slot path, and the same text goes to both the log and the step details.
               String installInitMessage =
                  lex.getText("DeployTemplateStep.installTemplateFileDetails", new String[] {
                     deployedWorksheet.templateType, deployedWorksheet.title, deployedWorksheet.version,
                     deployedRoot.deployName, deployedRoot.parentComponentSlotPath
                  });
               log.log(LOG_LEVEL, installInitMessage);
               details.message(installInitMessage);

               installAttempts++;
               // The subclass reports success through its return value. installTemplate may also
               // mark the details as failed.
               if (installTemplate(deployedWorksheet, deployedRoot, bulkDeploy, session, details, displayNames))
               {
                  installSuccesses++;
               }
            }
         }
         // change component display names for merged templates
         if (!displayNames.isEmpty())
         {
            // Display names are applied only after every install, so that merged names from
            // several templates under one parent are written together.
            displayNames.forEach((key, value) -> {
               log.log(Level.INFO,
                  String.format("Component: %s, Display name: %s", key, value.encodeToString()));
               bulkDeploy.updateTemplateDisplayNames(key, value);
            });
         }
         // set configurations for each installed template
         for (BulkDeployUtil.DeployedWorksheet deployedWorksheet : deployedWorksheets)
         {
            // Configuration pass: the device target filter is applied again so that it covers the
            // same roots as the install pass.
            for (BulkDeployUtil.DeployedRoot deployedRoot : deployedWorksheet.deployedRoots)
            {
               if (!isDeviceTargetValid(deployedRoot, station))
               {
                  continue;
               }

               // stop if the template was not installed and the step has failed
               if (deployedRoot.deployedTemplate == null && details.getState() == BJobState.failed)
               {
                  // Returning here skips the final success or failure decision, so the details
                  // keep the failed state that was already set. The finally clause still
                  // disengages the session.
                  return;
               }

               // Configure template
               if (deployedRoot.deployedTemplate != null)
               {
                  details.message("provisioningNiagara", "DeployTemplateStep.configuringTemplateComponentDetails",
                     new String[] {deployedRoot.deployName, deployedWorksheet.title});
                  // Only roots whose deployedTemplate was set during install are configured here.
                  bulkDeploy.applyConfigurations(deployedWorksheet, deployedRoot);
               }
            }
         }
      }
      finally
      {
         // detach Fox Session
         util.disengageFoxSession();
      }

      // For example, 3 attempts with 0 successes fails the step, 3 attempts with 1 success passes,
      // and 0 attempts (no root targets this station) also passes.
      if (installAttempts > 0 && installSuccesses == 0)
      {
         details.failed(new LocalizableRuntimeException("provisioningNiagara", "DeployTemplateStep.allDeploysFailed"));
      }
      else
      {
         details.success();
      }
   }

   /**
    * Subclasses install one root through the engaged session, may add display names for its parent
    * component to the shared map, and return true only when the install succeeded.
    */
   protected abstract boolean installTemplate(BulkDeployUtil.DeployedWorksheet deployedWorksheet,
                                              BulkDeployUtil.DeployedRoot deployedRoot,
                                              ProvisioningBulkDeployUtil bulkDeploy,
                                              BFoxProxySession session,
                                              BDeviceStepDetails details,
                                              HashMap<BComponent, BNameMap> displayNames);

   /**
    * A root matches when its device target is null or empty, equals the station name, or equals
    * the body of the first query of the station address. All comparisons are exact and
    * case-sensitive.
    */
   private boolean isDeviceTargetValid(BulkDeployUtil.DeployedRoot deployedRoot, BNiagaraStation station)
   {
      String stationName = station.getStationName();
      log.log(LOG_LEVEL, "Station name: " + stationName);

      if (deployedRoot.deviceTarget == null || deployedRoot.deviceTarget.isEmpty())
      {
         return true;
      }

      log.log(LOG_LEVEL, "Unique device: " + deployedRoot.deviceTarget);
      if (deployedRoot.deviceTarget.contentEquals(stationName))
      {
         return true;
      }

      // If parsing the address throws, this value stays as set here. Because the device target is
      // known to be non-empty at this point, it cannot match.
      String deployDeviceTarget = "";
      try
      {
         BOrd addressOrd = station.getAddress();
         OrdQuery[] addressQuery = addressOrd.parse();
         // Only the body of the first query of the address ord is compared against the target.
         deployDeviceTarget = addressQuery[0].getBody();
      }
      catch (Exception e)
      {
         // ignore
      }
      log.log(LOG_LEVEL, "Host name: " + deployDeviceTarget);

      if (deployedRoot.deviceTarget.contentEquals(deployDeviceTarget))
      {
         return true;
      }

      return false;
   }

   @Override
   public BIcon getIcon()
   {
      return icon;
   }

   @Override
   public String toString(Context cx)
   {
      // The display text is built from the Excel file ord. The application subclass overrides this
      // with its own lexicon key.
      return lex.getText("DeployTemplateFactory.display",
         new Object[] {getExcelFileOrd().toString()});
   }

   @Override
   public Set<BDevice> getParallelExecutionConflicts(BBatchJobService svc, BDevice device, Set<BDevice> allDevices, DeviceNetworkJobOp op)
   {
      // The device itself is returned as the only conflict, so two deploy steps on the same device
      // are not run side by side.
      return Collections.singleton(device);
   }

   /**
    * This is a package-private instance field, unlike the static fields below. At FINE level, the
    * path, station name and host name messages appear only when the logger allows FINE.
    */
   Level LOG_LEVEL = Level.FINE;
   protected static final Lexicon lex = Lexicon.make("provisioningNiagara");
   private static final BIcon icon = BIcon.std("files/ntpl.png");
   protected static final Logger log = Logger.getLogger("provisioningNiagara");
}
