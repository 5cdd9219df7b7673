/*
 * Installs one template worksheet root into a station for the base deploy job. It records the
 * installed component on the root so that the base class's configuration pass can find it. Display
 * names that the install reports are merged per parent component into the map the base class
 * applies after all installs.
 */
package com.tridium.provisioningNiagara.template;

import com.tridium.template.ui.BulkDeployUtil;

import java.util.HashMap;

import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.file.BIFile;
import javax.baja.fox.BFoxProxySession;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;
import javax.baja.util.BNameMap;

/**
 * Batch Job step to install a Niagara Template on the target Engine
 *
 */
@NiagaraType
public class BDeployTemplateStep
   extends BAbstractDeployStep
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.provisioningNiagara.template.BDeployTemplateStep(0)1.0$ @*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  /**
   * The type is loaded once, when the class initializes, and is returned by getType.
   */
  public static final Type TYPE = Sys.loadType(BDeployTemplateStep.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

   public BDeployTemplateStep() { }

   public BDeployTemplateStep(BIFile srcFile)
   {
      // The ord is taken from the file's session, and the base class resolves it again in doRun.
      setExcelFileOrd(srcFile.getOrdInSession());
   }


   @Override
   protected boolean installTemplate(BulkDeployUtil.DeployedWorksheet deployedWorksheet, BulkDeployUtil.DeployedRoot deployedRoot, ProvisioningBulkDeployUtil bulkDeploy, BFoxProxySession session, BDeviceStepDetails details, HashMap<BComponent, BNameMap> displayNames)
   {
      // The map is filled by the install call with display names keyed by string and is used only
      // for this one root.
      HashMap<String, BFormat> componentDisplayNames = new HashMap<>();
      // Storing the result on the root is what lets the base class decide later whether to
      // configure this root.
      deployedRoot.deployedTemplate = bulkDeploy.installTemplateToStation(deployedWorksheet, deployedRoot, session, details, componentDisplayNames);

      // Names are kept only for a successful install that reported at least one display name.
      if( (deployedRoot.deployedTemplate != null) && (!componentDisplayNames.isEmpty())) {
         // save non-default template component display names in a map for processing after other templates installed
         BComponent deployedTemplateParent = deployedRoot.deployedTemplate.getParentComponent();
         BNameMap nameMap = BNameMap.make(componentDisplayNames);
         // The first template under a parent stores its map as is.
         if(!displayNames.containsKey(deployedTemplateParent)) {
            displayNames.put(deployedTemplateParent, nameMap);
         } else {
            // A later template under the same parent is combined with the names already stored, so
            // that one map per parent holds the names from all of its templates.
            BNameMap mergedNameMap = BNameMap.make(displayNames.get(deployedTemplateParent), nameMap);
            displayNames.put(deployedTemplateParent, mergedNameMap);
         }
      }

      // The result is true exactly when the install returned a component.
      return (deployedRoot.deployedTemplate != null);
   }
}
