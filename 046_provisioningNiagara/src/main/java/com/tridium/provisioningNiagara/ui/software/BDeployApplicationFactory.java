package com.tridium.provisioningNiagara.ui.software;

import com.tridium.platform.ui.util.BFileChooserDialog;
import com.tridium.provisioningNiagara.template.BDeployApplicationStep;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BJobStep;
import javax.baja.file.BIFile;
import javax.baja.file.IFileFilter;
import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.provisioningNiagara.ui.BStationStepFactory;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.file.ExtFileFilter;

/**
 * BDeployApplicationFactory manages creating an BDeployApplicationStep job step.
 *
 */
@NiagaraType(
  agent = @AgentOn(  types = {"provisioningNiagara:DeployApplicationStep"} )
)
@NiagaraSingleton
public class BDeployApplicationFactory extends BStationStepFactory
{
  // Shared instance of this factory; the public constructor is still available.
  public static final BDeployApplicationFactory INSTANCE = new BDeployApplicationFactory();

  /**
   * Default Constructor.
   */
  public BDeployApplicationFactory() {}

  @Override
  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BDeployApplicationFactory.class);

  /**
   * Returns the step factory's description.
   *
   * @param cx current context.
   */
  public String getDescription(Context cx)
  {
    return LEX.getText("DeployApplicationFactory.description");
  }

  /**
   * Returns a new instance of the job step managed by this factory.
   *
   * @param owner         owner of dialogs this method may create or window this method loads.
   * @param currentBatchJob the batch job that will hold the newly created job step.
   * @param source        the source object from which to create the job step.
   * @param jobTarget     batch Job target to get "file:^" from and base getting a NiagaraNetwork
   * @param cx            current thread context.
   * @return new job step.
   */
  public BJobStep makeStep(BWidget owner, BBatchJob currentBatchJob, BObject jobTarget, BObject source, Context cx)
    throws Exception
  {
    BIFile file;

    // Check if there is an input...
    if (source instanceof BIFile)
    {
      // A source that is already a file is used as is, and the chooser is skipped.
      file = (BIFile)source;
    } else
    {
          // Choose an NTPL file which is actually an Excel file.
      IFileFilter excelFilter = new ExtFileFilter("Excel Files", new String[] {"xls"});
      // The chooser opens in the directory that "file:^" resolves to against jobTarget, and only
      // .xls files are offered.
      file = BFileChooserDialog.chooseFile(owner,
          BImage.make(LEX.getText("NiagaraNetworkJobBuilder.deployApplicationDialog.icon")),
          LEX.getText("NiagaraNetworkJobBuilder.deployApplicationDialog.title"),
          LEX.getText("NiagaraNetworkJobBuilder.deployApplicationDialog.message"),
          (BIFile)BOrd.make("file:^").get(jobTarget), excelFilter,
          excelFilter, null);

    }
    if (file == null)
    {
      // With no file there is nothing to deploy, so no step is made.
      return null;
    }

    // Warn the user about actually deploying...
    // Stop if they cancelled
    if (2 == BDialog.open(owner,
      LEX.getText("DeployApplicationFactory.warningTitle"),
      LEX.getText("DeployApplicationFactory.deployWarning") + '\n' + '\n' + LEX.getText("DeployApplicationFactory.backupWarning"),
      3,
      BDialog.WARNING_ICON,
      (String)null))
    {
      // A result of 2 from the warning dialog returns null, so no step is added. Any other result
      // goes on to build the step.
      return null;
    }

    BDeployApplicationStep step = new BDeployApplicationStep(file);
    // Records this factory's type spec on the step, tying the step back to the factory that made
    // it.
    step.setFactoryType(this.getType().getTypeSpec());

    return step;
  }

  @Override
  public BIcon getIcon()
  {
    return icon;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////////

  private static final BIcon icon = BIcon.std("files/ntpl.png");

}
