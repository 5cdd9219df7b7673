/*
 * Workbench editor that takes a provisioning network extension, fills a station list and two step
 * lists (initial and per-device) from the Niagara network and from the active ord's view query,
 * and on Submit builds a job from those lists and hands it to the batch job service. The extension
 * stored by doLoadValue is also the base that CopyTemplates resolves the template cache against,
 * so loading must come before copying. Submit stays disabled until doHandleListUpdated sees at
 * least one station and at least one step.
 */
package com.tridium.provisioningNiagara.ui;

import com.tridium.batchJob.ui.ViewQueryParameter;
import com.tridium.platform.ui.util.BFileChooserDialog;
import com.tridium.platform.ui.util.CommandUtil;
import com.tridium.platform.ui.util.FavoriteDirectory;
import com.tridium.provisioningNiagara.BProvisioningNiagaraNetworkExt;
import com.tridium.template.TemplateConst;
import com.tridium.template.file.NtplUtil;

import java.util.StringJoiner;
import java.util.logging.Logger;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.BValueList;
import javax.baja.batchJob.driver.BDeviceJobStep;
import javax.baja.batchJob.driver.BNetworkJobStep;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.file.BDirectory;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.file.IFileFilter;
import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.UnresolvedException;
import javax.baja.naming.ViewQuery;
import javax.baja.nre.util.TextUtil;
import javax.baja.provisioningNiagara.BNiagaraNetworkJob;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.file.ExtFileFilter;
import javax.baja.workbench.BWbShell;

/**
 * Editor for building and submitting a BNiagaraNetworkJob.
 * <p/>
 * Stations and job steps may be preloaded from the "stations" and "steps" view query parameters.
 *
 */
public class BNiagaraNetworkJobBuilder
  extends BNiagaraNetworkJobEditor
{
  /*+ ------------------------------------------------------------ +*/
  /*+ BEGIN BAJA AUTO GENERATED CODE +*/
  /*+ ------------------------------------------------------------ +*/

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNiagaraNetworkJobBuilder.class);

  /*+ ------------------------------------------------------------ +*/
  /*+ END BAJA AUTO GENERATED CODE +*/
  /*+ ------------------------------------------------------------ +*/

  private Command submit;
  private Command copyTemplates;

  /**
   * File ord resolved relative to the loaded extension; getTarget creates the directory when it
   * does not resolve yet.
   */
  public static final String TEMPLATE_CACHE = "file:^templateCache";

  BProvisioningNiagaraNetworkExt nwExt;

  /**
   * Submit starts disabled in its own constructor; the shell's refresh command is added later, in
   * doLoadValue.
   */
  public BNiagaraNetworkJobBuilder() {
    buttons.add(submit = new Submit());
    buttons.add(copyTemplates = new CopyTemplates());
  }

  @Override
  public void doLoadValue(BObject value, Context cx) throws Exception {
    // Kept for CopyTemplates; a value of any other type throws ClassCastException here.
    nwExt = (BProvisioningNiagaraNetworkExt) value;
    nwExt.lease();
    // The station list and both step lists load from the network resolved through the value, not
    // from the extension itself.
    BDeviceNetwork network = (BDeviceNetwork) BOrd.make("service:niagaraDriver:NiagaraNetwork").get(value);
    stations.load(network);
    initialSteps.load(null, network);
    forEachDeviceSteps.load(null, network);

    BWbShell shell = BWbShell.getWbShell(this);
    if (shell != null) {
      buttons.add(shell.getRefreshCommand(), true, true);
      // Only the last query of the active ord is checked, so the stations and steps parameters
      // count only when a view query ends the ord.
      OrdQuery[] q = shell.getActiveOrd().parse();
      if (q[q.length - 1] instanceof ViewQuery) {
        ViewQuery vq = (ViewQuery) q[q.length - 1];
        String stationIds = vq.getParameter("stations", null);
        if (stationIds != null) {
          // The stations parameter decodes to one BValueList, whose elements are used as station
          // ids.
          stations.addDevices((BString[])
                                ((BValueList) ViewQueryParameter.decode(stationIds)).toArray());
        }
        String stepParms = vq.getParameter("steps", null);
        if (stepParms != null) {
          // For example, steps "a,b" is split on commas and each part is decoded on its own;
          // network steps go to the initial list, device steps to the per-device list, and any
          // other decoded type is ignored.
          for (String parm : TextUtil.split(stepParms, ',')) {
            BObject stepObj = ViewQueryParameter.decode(parm);
            if (stepObj instanceof BNetworkJobStep) {
              initialSteps.addJobStep((BNetworkJobStep) stepObj);
            } else if (stepObj instanceof BDeviceJobStep) {
              forEachDeviceSteps.addJobStep((BDeviceJobStep) stepObj);
            }
          }
        }
      }
    }
  }

  @Override
  protected BNiagaraNetworkJob saveJob() {
    // A new job is built on each call from the current widget state: stations, both alert flags,
    // then the two step lists into the initial and for-each-station stages.
    BNiagaraNetworkJob job = new BNiagaraNetworkJob();

    stations.saveToJob(job);

    job.setAlertOnStepFailure(alertOnStepFailureCheckBox.isSelected());
    job.setAlertOnJobSuccess(alertOnJobSuccessCheckBox.isSelected());

    initialSteps.saveToStage(job.getInitialStage());
    forEachDeviceSteps.saveToStage(job.getForEachStationStage());

    return job;
  }

  @Override
  public void doHandleListUpdated(BWidgetEvent event) {
    // For example, 2 stations, 0 initial steps and 1 per-device step enable Submit; 0 stations
    // disable it whatever the step counts.
    boolean enable = stations.getModel().getItemCount() > 0 &&
      (initialSteps.getModel().getItemCount() + forEachDeviceSteps.getModel().getItemCount() > 0);
    submit.setEnabled(enable);
  }

  private class Submit
    extends Command {
    public Submit() {
      super(BNiagaraNetworkJobBuilder.this, lex, "NiagaraNetworkJobBuilder.submit");
      setEnabled(false);
    }

    @Override
    public CommandArtifact doInvoke() {
      try {
        // The batch service is resolved from the editor's current value and the job built by
        // saveJob is submitted; when a shell is present it navigates to the new job.
        BBatchJobService batch = (BBatchJobService)
          BOrd.make("service:batchJob:BatchJobService").get(BNiagaraNetworkJobBuilder.this.getCurrentValue());
        batch.lease();
        BBatchJob job = batch.submitJob(BNiagaraNetworkJobBuilder.this.saveJob(), null);

        BWbShell shell = BWbShell.getWbShell(BNiagaraNetworkJobBuilder.this);
        if (shell != null) {
          shell.hyperlink(job.getNavOrd());
        }
      } catch (Exception e) {
        // Any failure in resolving, leasing or submitting is reported through CommandUtil; no
        // artifact is returned either way.
        CommandUtil.error(this, e);
      }
      return null;
    }
  }

  private class CopyTemplates
    extends Command
    implements TemplateConst {
    public CopyTemplates() {
      super(BNiagaraNetworkJobBuilder.this, lex, "NiagaraNetworkJobBuilder.copyTemplates");
      setEnabled(true);
    }

    @Override
    public CommandArtifact doInvoke() {
      try {
        BWbShell shell = BWbShell.getWbShell(BNiagaraNetworkJobBuilder.this);

        // Starts in the last browsed template directory, falling back to the template directory
        // when none was saved.
        BDirectory currentSelection = FavoriteDirectory.loadByPath(
          "provisioning", "lastTemplateDirBrowsed", NtplUtil.getTemplateDirectory().getFilePath());

        // The same filter is passed as both filter arguments, limiting choices to ntpl, napl and
        // xls files.
        IFileFilter templateFilter = new ExtFileFilter("Template And Excel Files", new String[]{"ntpl", "napl", "xls"});

        BIFile[] templateFiles = BFileChooserDialog.chooseFiles(shell,
                        BImage.make(lex.getText("NiagaraNetworkJobBuilder.copyFileDialog.icon")),
                        lex.getText("NiagaraNetworkJobBuilder.copyFileDialog.title"),
                        lex.getText("NiagaraNetworkJobBuilder.copyFileDialog.message"),
                        currentSelection,
                        templateFilter,
                        templateFilter);
        // A cancelled or empty selection returns before anything is copied or remembered.
        if (templateFiles == null || templateFiles.length == 0) {
          return null;
        }
        FilePath savePath = null;
        String[] names = new String[templateFiles.length];
        BObject[] objects = new BObject[templateFiles.length];
        // names and objects are parallel arrays: index i of each refers to the same chosen file.
        for (int i=0; i < names.length; i++) {
          names[i] = templateFiles[i].getFileName();
          objects[i] = (BObject)templateFiles[i];
        }

        BObject cacheDir = getTarget(BOrd.make(TEMPLATE_CACHE), nwExt);
        Mark mark = new Mark(objects, names);
        // All chosen files are copied into the cache directory in one Mark operation.
        mark.copyTo(cacheDir, new BComponent(), new BasicContext());
        // Only the first file's parent directory is remembered for the next browse.
        savePath = templateFiles[0].getFilePath().getParent();

        if (savePath != null) {
          FavoriteDirectory.savePath("provisioning", "lastTemplateDirBrowsed", savePath);
        }

        // For example, files a.ntpl and b.xls give "a.ntpl,b.xls", shown with the cache ord in the
        // completion dialog.
        StringJoiner sj = new StringJoiner(",");
        for (String fileName : names) { sj.add(fileName); }
        BDialog.info(BNiagaraNetworkJobBuilder.this,
              lex.getText("NiagaraNetworkJobBuilder.copyTemplates.complete"),
              BString.make(lex.getText("NiagaraNetworkJobBuilder.copyTemplates.completeDetail", new Object[]{TEMPLATE_CACHE, sj.toString()})));
      } catch (Exception e) {
        // Any exception from choosing, resolving or copying ends up in this error dialog; the
        // command still returns null.
        BDialog.error(BNiagaraNetworkJobBuilder.this,
              lex.getText("NiagaraNetworkJobBuilder.copyTemplates.error"),
              lex.getText("NiagaraNetworkJobBuilder.copyTemplates.errorDetail"), e);
      }
      return null;
    }

    /**
     * Resolve the ord against the target, creating any missing file directories first.
     */
    private BObject getTarget(BOrd ord, BObject target) throws Exception {
      // Tries a plain resolve first; on UnresolvedException each FilePath query in the ord is made
      // as a directory in the file space of the target's root, then the ord is resolved again, and
      // a second failure propagates to the caller.
      BObject obj;
      try {
        obj = ord.resolve(target).get();
      } catch (UnresolvedException e) {
        OrdQuery[] oqs = ord.parse();
        for (OrdQuery oq : oqs) {
          if (oq instanceof FilePath) {
            FilePath fp = (FilePath) oq;
            BDirectory rootDir = (BDirectory) BOrd.make("file:^").resolve(target).get();
            rootDir.getFileSpace().makeDir(fp);
          }
        }
        obj = ord.resolve(target).get();
      }
      return obj;
    }
  }

  /**
   * Public logger under the provisioningNiagara name.
   */
  public final static Logger log = Logger.getLogger("provisioningNiagara");

}
