/*
 * Installs an application station for each worksheet root of the "Application" template type, as
 * the install step for the base deploy job. For such a root it asks the bulk deploy helper to
 * install the station, waits, then leases the installed station. It then loads the station's
 * template config and applies configs, tags and history enablement from the worksheet. Any other
 * worksheet type fails the whole step.
 */
package com.tridium.provisioningNiagara.template;

import com.tridium.template.BTemplateConfig;
import com.tridium.template.ui.BulkDeployUtil;

import java.util.HashMap;
import java.util.logging.Level;

import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.file.BIFile;
import javax.baja.fox.BFoxProxySession;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.job.BJobState;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNameMap;

/**
 Batch Job step to install a Nre Application on the target Engine
 **/
@NiagaraType
public class BDeployApplicationStep
   extends BAbstractDeployStep
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.provisioningNiagara.template.BDeployApplicationStep(0)1.0$ @*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  /**
   * The type is loaded once, when the class initializes, and is returned by getType.
   */
  public static final Type TYPE = Sys.loadType(BDeployApplicationStep.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

   public BDeployApplicationStep() { }

   public BDeployApplicationStep(BIFile srcFile)
   {
      // The ord is taken from the file's session, and the base class resolves it again in doRun.
      setExcelFileOrd(srcFile.getOrdInSession());
   }

   @Override
   protected boolean installTemplate(BulkDeployUtil.DeployedWorksheet deployedWorksheet, BulkDeployUtil.DeployedRoot deployedRoot, ProvisioningBulkDeployUtil bulkDeploy, BFoxProxySession session, BDeviceStepDetails details, HashMap<BComponent, BNameMap> displayNames)
   {
      // The worksheet type must equal "Application" exactly, with the same letter case.
      if ("Application".contentEquals(deployedWorksheet.templateType))
      {
         BStation station = bulkDeploy.installApplicationToStation(deployedWorksheet, deployedRoot,
            session, details);

         // A completed state right after the install call means the helper has already ended the
         // step details, so this root counts as a failed install. The warning names the station if
         // one was returned, or otherwise the parent slot path.
         if (details.getState().isComplete())
         {
            // issue installing application, skip further processing and skip station
            log.log(Level.WARNING, BulkDeployUtil.lex.getText("bulkDeploy.excelImport.applicationInstallError",
               new Object[]{station == null ? deployedRoot.parentComponentSlotPath : station.getName()}));
            return false;
         }
         else
         {
            // wait briefly, then lease the installed station
            try
            {
               // The pause is 2000 ms before the lease. An interrupt during the sleep lands in the
               // generic catch below and is ignored.
               Thread.sleep(2000);
               // The installed station is leased before its template config is read below.
               station.lease();
            }
            catch (IllegalStateException se)
            {
               // A lease that throws IllegalStateException is only logged at INFO, and processing
               // of the station continues.
               log.log(Level.INFO, BulkDeployUtil.lex.getText("bulkDeploy.excelImport.applicationInstallError"));
            }
            catch (Exception e)
            {
               // ignore
            }
         }

         // A station without a template config is reported as an invalid template file and counts
         // as a failed install.
         BTemplateConfig templateConfig = BTemplateConfig.getConfigForRoot(station);
         if (templateConfig == null)
         {
            // exit with invalid template file error
            log.log(Level.WARNING, BulkDeployUtil.lex.getText("bulkDeploy.excelImport.invalidTemplateError",
               new Object[]{deployedWorksheet.templateFile}));
            return false;
         }

         // setting configs
         if (deployedRoot.configs != null)
         {
            details.message("template", "installApplication.applyingConfigs");
            // Configs are applied only when the worksheet root has them, and they are written into
            // the leased station through its template config.
            bulkDeploy.setConfigsFromWorksheet(deployedWorksheet, deployedRoot, station,
               templateConfig);
         }

         // set configured tags, if any
         if (deployedRoot.tags != null)
         {
            details.message("template", "installApplication.applyingTags");
            // Tags are applied only when the root has them.
            bulkDeploy.setTagsFromWorksheet(deployedWorksheet, deployedRoot, station);
         }

         // enable histories
         if (deployedRoot.enableHistories)
         {
            details.message("template", "installApplication.applyingHistories");
            // Every history extension that the helper reports as unconfigurable is enabled when
            // the worksheet asks for histories.
            BHistoryExt[] unconfigurableHistories = bulkDeploy.unconfigurableHistoryExtensions(station);
            for(BHistoryExt historyExt: unconfigurableHistories) {
               historyExt.setEnabled(true);
            }
         }
      }
      else
      {
         // exit if worksheet template type is not application
         details.failed("provisioningNiagara", "DeployTemplateStep.appFileError",
            new String[]{deployedWorksheet.title});
         // Unlike the other failures here, a wrong template type also moves the whole step details
         // to the failed state.
         details.complete(BJobState.failed);
         return false;
      }

      // Reached only for an Application worksheet that passed the state and template config
      // checks.
      return true;
   }

   @Override
   public String toString(Context cx)
   {
      // The display text uses the application lexicon key with the Excel file ord.
      return lex.getText("DeployApplicationFactory.display",
         new Object[] {getExcelFileOrd().toString()});
   }
}
