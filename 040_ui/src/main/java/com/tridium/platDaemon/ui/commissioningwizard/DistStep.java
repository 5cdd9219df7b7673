/*
 * Chooses which distribution the commissioning wizard will install and builds the page that
 * reports that choice. On entry it either reuses the wizard's module scenario or solves that
 * scenario against each distribution in the local registry. It keeps the first candidate that can
 * commit; failing that, it keeps an accepted candidate with fewer unmeetable dependencies whose
 * platform dependencies the current platform can meet. One of four content builders renders the
 * held solution, and setMode passes a mode to the wizard model. On exit the solution is copied to
 * wizardModel.distSolution unless the reinstall box is unchecked or privileges are lacking. Task
 * listener callbacks track a cancelable task so that exit and cancel can stop it.
 */
package com.tridium.platDaemon.ui.commissioningwizard;

import com.tridium.install.BDependency;
import com.tridium.install.DependencyUtil;
import com.tridium.install.InstallScenario;
import com.tridium.install.SignedDistFilter;
import com.tridium.install.UnmeetableDependency;
import com.tridium.install.installable.BDistribution;
import com.tridium.install.installable.BInstallable;
import com.tridium.install.installable.BModuleInstallable;
import com.tridium.install.installable.LocalInstallableRegistry;
import com.tridium.install.part.BPart;
import com.tridium.platform.daemon.file.StoreCache;
import com.tridium.platform.daemon.task.CancelableDaemonSessionTask;
import com.tridium.platform.daemon.task.DaemonSessionTask;
import com.tridium.platform.daemon.task.DaemonSessionTaskListener;
import com.tridium.platform.ui.util.BBox;
import com.tridium.platform.ui.util.BIndentPane;
import com.tridium.ui.theme.Theme;

import java.util.ArrayList;
import java.util.Collections;

import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BFlowPane;

/**
 * This step displays which dist will be commissioned (and its dependencies),
 * and lists which dependencies are unmet.
 */
public class DistStep
  extends CommissioningWizardStep
    implements DaemonSessionTaskListener
{
  @Override
  public String getStepName() { return "dist"; }

  @Override
  public String getSectionName() { return "dist"; }

////////////////////////////////////////////////////////////////
// CommissioningWizardStep
////////////////////////////////////////////////////////////////
  
  public DistStep(CommissioningWizardModel wizardModel) { super(wizardModel); }
  
  /** The wizard has advanced to this step. */ 
  @Override
  public void enter()
  {
    // Blocks until the session task handler's tasks are done, then clears cancelable and solution,
    // which each entry recomputes from scratch.
    wizardModel.sessionTaskHandler.waitAllTasks();
    this.cancelable = null;
    solution = null;
    BDistribution unacceptedDist = null;

    // Clears the signed-dist verification cache so that this pass checks signatures again; exit
    // and cancel clear it as well.
    SignedDistFilter.resetVerificationCache();
    // Checked exceptions from solving, the registry cursor or the content builders are wrapped in
    // BajaRuntimeException, and runtime exceptions pass through unchanged.
    try
    {
      // When the module scenario already holds dists and dist install is skipped, that scenario
      // becomes the solution with no search.
      if (wizardModel.moduleScenarioHasDists && wizardModel.skipDistInstall)
      {
        solution = wizardModel.moduleScenario;
      }
      else
      {
        InstallScenario initialDistScenario = wizardModel.moduleScenario;
        
        // If wizard scenario includes dists, then build the scenario
        // again with only the modules. This will be the initial scenario
        // from which the different dists are solved.
        if (wizardModel.moduleScenarioHasDists)
        {
          // Copies the scenario's to-install list and keeps only module installables, so removeIf
          // drops dists and any other non-module entries.
          ArrayList<BInstallable> toInstallArray = new ArrayList<BInstallable>();
          Collections.addAll(toInstallArray, initialDistScenario.getToInstall());
          toInstallArray.removeIf(obj -> !(obj instanceof BModuleInstallable));
          
          // The rebuilt scenario keeps the target platform, unmet dependencies, new module
          // content, enabled runtime profiles and solution parameters, and passes null for three
          // other arguments.
          initialDistScenario = new InstallScenario(
            initialDistScenario.getTargetPlatform(),
            null,
            initialDistScenario.getUnmetDependencies(),
            toInstallArray.toArray(new BInstallable[toInstallArray.size()]),
            null, null,
            initialDistScenario.getNewModuleContent(),
            initialDistScenario.getNewEnabledRuntimeProfiles(),
            initialDistScenario.getSolutionParameters(),
            LocalInstallableRegistry.getInstance());

          // If this scenario includes excluded installables, then use
          // the wizard scenario as it is.
          if (initialDistScenario.getExcludedInstallables().length > 0)
            solution = wizardModel.moduleScenario;
        }

        // The search runs only when the starting scenario excludes nothing. Otherwise solution
        // stays as set above, or stays null when the module scenario had no dists.
        if (initialDistScenario.getExcludedInstallables().length == 0)
        {
          // The cursor is opened in try-with-resources, so it is closed when the loop breaks early
          // or when a solve throws; the platform's config dist file name is passed to the
          // registry.
          try(LocalInstallableRegistry.InstallableCursor c =
            (LocalInstallableRegistry.InstallableCursor)LocalInstallableRegistry.getInstance().getInstallables(
              true,
              wizardModel.sessionTaskHandler,
              wizardModel.getPlatform().getConfigDistFileName()))
          {   
            // Each pass moves to the next BDistribution, and this iteration order decides which
            // dist wins when several could commit.
            while(c.next(BDistribution.class))
            {
              BDistribution dist = (BDistribution)c.get();

              // Read before solving; it only decides whether a candidate that cannot commit may be
              // kept as the solution or only noted for the license prompt.
              boolean acceptedDist = wizardModel.acceptInstallable(dist);
              
              // Solves the starting scenario with this single dist added to what is installed.
              InstallScenario candidate =
                initialDistScenario.solve(
                  wizardModel.sessionTaskHandler,
                  null, null, new BInstallable[]{dist},
                  LocalInstallableRegistry.getInstance());
              
              // Only a committable candidate is solved again with this dist's platform module
              // dependencies, and that second solve can still leave it unable to commit.
              if (candidate.canCommit())
              {
                candidate = candidate.solve(
                  wizardModel.sessionTaskHandler,
                  null,
                  DependencyUtil.getPlatformModuleDependencies(wizardModel.getPlatform(), dist),
                  null,
                  LocalInstallableRegistry.getInstance());
              }  
                            
              // The first candidate that can commit wins and ends the search; acceptedDist is not
              // consulted on this path.
              if (candidate.canCommit())
              {
                solution = candidate;
                break;
              }
              else
              {  
                // A failing candidate is weighed only if it excludes nothing and has strictly
                // fewer unmeetable dependencies than the current solution. For example, a solution
                // with 3 is replaced by a candidate with 2, but not by another with 3.
                if ((candidate.getExcludedInstallables().length == 0) &&
                    (solution == null ||
                    candidate.getUnmeetableDependencies().length < solution.getUnmeetableDependencies().length))
                {
                  // filter out solutions with platform dependencies that the
                  // current platform can't meet
                  boolean wrongPlatform = false;
          
                  // The labelled break stops at the first platform dependency that the current
                  // platform lacks or cannot install, and marks the candidate as wrongPlatform.
                  // Unmet dependencies that are not platform dependencies are ignored here.
                  CHECKPLAT:
                  for (BDependency dep: candidate.getUnmetDependencies())
                  {
                    if (dep.isPlatformDependency())
                    {
                      BPart currentPlatformPart = wizardModel.getPlatform().getPart(dep);
                      if (currentPlatformPart == null || !currentPlatformPart.isInstallable())
                      {
                        wrongPlatform = true;
                        break CHECKPLAT;
                      }
                    }
                  }
          
                  if (!wrongPlatform)
                  {
                    // An accepted dist is kept even with unmet dependencies, and the search goes on
                    // for a dist that can commit. From unaccepted dists only the first one is
                    // remembered, for the license prompt; its candidate is not kept.
                    if (acceptedDist)
                    {
                      solution = candidate;
                    }
                    else if (unacceptedDist == null)
                    {
                      unacceptedDist = dist;
                    }
                  }
                }
              }
            }
          }
        }
      }

      // With no surviving candidate, the no-dists page is shown, naming the first unaccepted dist
      // if there was one; the mode depends on requireDistStep.
      if (solution == null)  // Initially null
      {
        setContent(getNoDistsContent(unacceptedDist));
        if (!wizardModel.requireDistStep)
          setMode(3);
        else
          setMode(1);
      }
      else if (solution.canCommit())
      {
        // Non-admins are stopped when any of the three flag bits 0x10000, 0x80000 or 0x20000 is
        // set in the solution's processing flags.
        long flags = solution.getProcessingFlags();
        if (!wizardModel.isAdmin &&
            ((flags & 0x10000L) > 0 ||
             (flags & 0x80000L) > 0 ||
             (flags & 0x20000L) > 0))
        {
          setContent(getInsufficientPrivilegesContent());
          // A false value here makes exit store a null distSolution even though the solution can
          // commit.
          hasCommitPrivileges = false;
          if (wizardModel.requireDistStep)
            setMode(1);
          else
            setMode(3);
        }
        else
        {
          // unacceptedDist can still be non-null here when an unaccepted dist came before the
          // committable one in the search; the summary then adds a licensing footer.
          setContent(getSummaryContent(unacceptedDist));
          hasCommitPrivileges = true;
          setMode(3);
        }
      }
      else
      {
        // Reached when a kept accepted candidate or a reused module scenario cannot commit; the
        // page lists what is unmet.
        setContent(getUnmetDependenciesContent(unacceptedDist));
        if (wizardModel.requireDistStep)
          setMode(1);
        else
          setMode(3);
      }
      
      return;
    }
    catch(RuntimeException re) { throw re; }
    catch(Exception e)         { throw new BajaRuntimeException(e); }
  }

  /**
   * Builds the page for a committable solution: a heading, the dists being installed, and a footer
   * chosen by whether any dist has file updates and whether an unaccepted dist was found.
   */
  private BWidget getSummaryContent(BDistribution unacceptedDist)
    throws Exception
  {
    BIndentPane indent = new BIndentPane();
    BInstallable[] installables = solution.getToInstall();

    // check whether any dist has file updates
    boolean anyUpdates = false;
    // Stops at the first dist that reports file updates. It passes a new StoreCache each call and
    // this step as task listener, so a cancelable task started by the check is tracked for exit
    // and cancel.
    for(BInstallable installable: installables)
    {
      if (installable instanceof BDistribution &&
          ((BDistribution)installable).hasFileUpdates(
            wizardModel.getPlatform(),
            new StoreCache(),
            null,
            this))                   // task listener
      {
        anyUpdates = true;
        break;
      }
    }      

    // heading - describes if this will be a full install or reinstall
    if (!anyUpdates)
      indent.add(getLexiconText("CommissioningWizard.dist.summary.reinstall.head"));
    else
      indent.add(getLexiconText("CommissioningWizard.dist.summary.head"));
    indent.add(new BBox(0, 3));
    indent.indent();

    // list the installations
    for(BInstallable installable: installables)
    {
      // Only distributions are listed here, although the solution can also install modules.
      if (installable instanceof BDistribution)
        indent.add(new BLabel(BImage.make(installable.getIcon()), installable.toString()));
    }
    indent.unindent();
    indent.add(new BBox(0, 6));
    
    // footer (and option for reinstall)
    if (!anyUpdates)
    {
      // The reinstall box is created only when no dist has updates. exit reads it, and leaving it
      // unchecked withholds the solution.
      indent.add(reinstallCheckBox = new BCheckBox(LEX.getText("CommissioningWizard.dist.summary.reinstall.checkbox")));
      
      // unlicensed footer
      if (unacceptedDist != null)
      {
        indent.add(new BBox(0, 6));
        BLabel label = new BLabel(BImage.make(WARN_ICON),
          LEX.getText("CommissioningWizard.dist.summary.reinstall.unlicensed",
          new Object[]{unacceptedDist.getVersion().getVendorVersionString(), wizardModel.getNewLicenseVersion()}));
        label.setHalign(BHalign.left);
        indent.add(label);
        indent.add(new BBox(0, 6));
    
        BFlowPane flow = new BFlowPane(BHalign.left);
        flow.add(null, new BLabel(LEX.getText("CommissioningWizard.dist.summary.reinstall.unlicensed.foot.part1")));
        // The button runs LicenseCommand, which leaves this step for the license step.
        BButton button = new BButton(new LicenseCommand(), true, false);
        button.setFont(Theme.widget().getTextFont());
        button.setPadding(BInsets.make(3, 6, 3, 6));
        flow.add(null, button);
        flow.add(null, new BLabel(LEX.getText("CommissioningWizard.dist.summary.reinstall.unlicensed.foot.part2")));
        indent.add(flow);
      }
    }
    else
    {
      // Cleared so that a box left from an earlier entry cannot decide what exit stores.
      reinstallCheckBox = null;
      if (unacceptedDist == null)
        indent.add(getLexiconText("CommissioningWizard.dist.summary.foot"));
      
      // unlicensed footer
      else
      {
        BLabel label = new BLabel(BImage.make(WARN_ICON),
          LEX.getText("CommissioningWizard.dist.summary.unlicensed",
          new Object[]{unacceptedDist.getVersion().getVendorVersionString(), wizardModel.getNewLicenseVersion()}));
        label.setHalign(BHalign.left);
        indent.add(label);
        indent.add(new BBox(0, 6));
    
        BFlowPane flow = new BFlowPane(BHalign.left);
        flow.add(null, new BLabel(LEX.getText("CommissioningWizard.dist.summary.unlicensed.foot.part1")));
        BButton button = new BButton(new LicenseCommand(), true, false);
        button.setFont(Theme.widget().getTextFont());
        button.setPadding(BInsets.make(3, 6, 3, 6));
        flow.add(null, button);
        flow.add(null, new BLabel(LEX.getText("CommissioningWizard.dist.summary.unlicensed.foot.part2")));
        indent.add(flow);
      }
    }
    
    return indent;
  }
  
  /**
   * Shown to non-admins when the solution's flags need more privileges. Unlike the summary, it
   * lists every installable, not only dists.
   */
  private BWidget getInsufficientPrivilegesContent()
    throws Exception
  {
    BIndentPane indent = new BIndentPane();
    BInstallable[] installables = solution.getToInstall();
    
    indent.add(new BLabel(BImage.make(BIcon.std("warning.png")),
        LEX.getText("CommissioningWizard.dist.noPrivs.head")));
    indent.add(new BBox(0, 3));
    indent.indent();

    // list the installations
    for(BInstallable installable: installables)
    {
      indent.add(new BLabel(BImage.make(installable.getIcon()), installable.toString()));
    }

    indent.unindent();
    indent.add(new BBox(0, 6));

    if (wizardModel.requireDistStep)
      indent.add(getLexiconText("CommissioningWizard.dist.noPrivs.foot.required"));
    else
      indent.add(getLexiconText("CommissioningWizard.dist.noPrivs.foot"));
    
    return indent;
  }

  /**
   * The texts depend on two inputs: whether an unaccepted dist was seen and whether the dist step
   * is required. footerText2 stays null only when no unaccepted dist was seen.
   */
  private BWidget getNoDistsContent(BDistribution unacceptedDist)
    throws Exception
  {
    BIndentPane indent = new BIndentPane();

    String headerText;
    String footerText1; 
    String footerText2 = null; 

    if (unacceptedDist == null)
    {
      if (wizardModel.requireDistStep)
      {
        headerText = LEX.getText("CommissioningWizard.dist.noDists.head.required");
        footerText1 = LEX.getText("CommissioningWizard.dist.noDists.foot.required");
      }
      else
      {
        headerText = LEX.getText("CommissioningWizard.dist.noDists.head");
        footerText1 = LEX.getText("CommissioningWizard.dist.noDists.foot");
      }
    }
    else
    {
      if (wizardModel.requireDistStep)
      {
        headerText =
          LEX.getText("CommissioningWizard.dist.noLicensedDists.head.required",
            new Object[]{unacceptedDist.getVersion().getVendorVersionString(),
            wizardModel.getNewLicenseVersion()});
        footerText1 =
          LEX.getText("CommissioningWizard.dist.noLicensedDists.foot.required.part1");
        footerText2 =
          LEX.getText("CommissioningWizard.dist.noLicensedDists.foot.required.part2");
      }
      else
      {
        headerText =
          LEX.getText("CommissioningWizard.dist.noLicensedDists.head",
            new Object[]{unacceptedDist.getVersion().getVendorVersionString(),
            wizardModel.getNewLicenseVersion()});
        footerText1 =
          LEX.getText("CommissioningWizard.dist.noLicensedDists.foot.part1");
        footerText2 =
          LEX.getText("CommissioningWizard.dist.noLicensedDists.foot.part2");
      }
    }

    BLabel label = new BLabel(BImage.make(WARN_ICON), headerText); 
    label.setHalign(BHalign.left);
    indent.add(label);
    indent.add(new BBox(0, 3));

    // A null second part means there is no unaccepted dist, so a plain footer is shown with no
    // license button.
    if (footerText2 == null)
    {
      indent.add(footerText1);
    }
    else
    {
      BFlowPane flow = new BFlowPane(BHalign.left);
      flow.add(null, new BLabel(footerText1));
      BButton button = new BButton(new LicenseCommand(), true, false);
      button.setFont(Theme.widget().getTextFont());
      button.setPadding(BInsets.make(3, 6, 3, 6));
      flow.add(null, button);
      flow.add(null, new BLabel(footerText2));
      indent.add(flow);
    }

    return indent;
  }
  
  private BWidget getUnmetDependenciesContent(BDistribution unacceptedDist)
    throws Exception
  {
    BIndentPane indent = new BIndentPane();

    indent.add(new BLabel(BImage.make(BIcon.std("warning.png")),
      LEX.getText("CommissioningWizard.dist.unmetDeps.head")));
    indent.add(new BBox(0, 3));
    indent.indent();
   
    // list what can't be met
    boolean failedSignature = false;
    // Unmeetable dependencies are preferred, and the plain unmet list is shown only when there are
    // none.
    UnmeetableDependency[] unmeetable = solution.getUnmeetableDependencies();
    if (unmeetable != null && unmeetable.length > 0)
    {
      for(int i=0; i<unmeetable.length; ++i)
      {
        String text = unmeetable[i].toString(null);
        
        // A dependency rejected by the signed-dist filter gets an asterisk and turns on the
        // explanatory note below.
        if (unmeetable[i].failedFilter instanceof SignedDistFilter)
        {
          failedSignature = true;
          text += "*";
        }

        indent.add(new BLabel(BImage.make(unmeetable[i].getIcon()), text));
      }
    }
    if (unmeetable == null || unmeetable.length == 0)
    {
      BDependency[] unmet = solution.getUnmetDependencies();
      for(int j=0; j<unmet.length; ++j)
      {
        indent.add(new BLabel(BImage.make(unmet[j].getIcon()), unmet[j].toString(null)));
      }
    }

    indent.unindent();
    indent.add(new BBox(0, 6));

    // explain asterisk, if appropriate
    if (failedSignature)
    {
      // The lexicon text's string is read with getText(null) so that it can be prefixed with the
      // asterisk marker.
      indent.add("(*) "+ getLexiconText("CommissioningWizard.dist.failedSignature").getText(null));
    }
    
    // footer
    if (wizardModel.requireDistStep)
    {
      // case #1: nothing more to do
      if (unacceptedDist == null)
      {
        indent.add(getLexiconText("CommissioningWizard.dist.unmetDeps.foot.required"));
      }
      // case #2: must license
      else
      {
        BLabel label = new BLabel(BImage.make(WARN_ICON),
          LEX.getText("CommissioningWizard.dist.unmetDeps.requiredUnlicensed",
          new Object[]{unacceptedDist.getVersion().getVendorVersionString(), wizardModel.getNewLicenseVersion()}));
        label.setHalign(BHalign.left);
        indent.add(label);
        indent.add(new BBox(0, 6));
    
        BFlowPane flow = new BFlowPane(BHalign.left);
        flow.add(null, new BLabel(LEX.getText("CommissioningWizard.dist.unmetDeps.requiredUnlicensed.foot.part1")));
        BButton button = new BButton(new LicenseCommand(), true, false);
        button.setFont(Theme.widget().getTextFont());
        button.setPadding(BInsets.make(3, 6, 3, 6));
        flow.add(null, button);
        flow.add(null, new BLabel(LEX.getText("CommissioningWizard.dist.unmetDeps.requiredUnlicensed.foot.part2")));
        indent.add(flow);
      }
    }
    else
    {
      // case #3: nothing more to do
      if (unacceptedDist == null)
      {
        indent.add(getLexiconText("CommissioningWizard.dist.unmetDeps.foot"));
      }
      // case #4: must license
      else
      {
        BLabel label = new BLabel(BImage.make(WARN_ICON),
          LEX.getText("CommissioningWizard.dist.unmetDeps.unlicensed",
          new Object[]{unacceptedDist.getVersion().getVendorVersionString(), wizardModel.getNewLicenseVersion()}));
        label.setHalign(BHalign.left);
        indent.add(label);
        indent.add(new BBox(0, 6));
    
        // In the not-required, unlicensed case the footer and the license button go on separate
        // rows instead of a shared flow pane.
        indent.add(getLexiconText("CommissioningWizard.dist.unmetDeps.unlicensed.foot"));
        BButton button = new BButton(new LicenseCommand(), true, false);
        button.setFont(Theme.widget().getTextFont());
        button.setPadding(BInsets.make(3, 6, 3, 6));
        indent.add(button);
      }
    }
    
    return indent;
  }

////////////////////////////////////////////////////////////////
// CommissioningWizardStep
////////////////////////////////////////////////////////////////
  
  /** The wizard has moved on from this step. Return true to allow this. */
  @Override
  public boolean exit(int type)
  {
    try
    {
      // Stops any tracked cancelable task, such as one started by the file-update check, before
      // the solution is handed on.
      if (cancelable != null) cancelable.cancel();
    
      // The solution is withheld when the reinstall box was shown but left unchecked, or when
      // privileges are lacking. Otherwise it is stored as is, which can be null or a scenario that
      // cannot commit.
      if ((reinstallCheckBox != null && !reinstallCheckBox.isSelected()) ||
          (!hasCommitPrivileges))
      {
        // no dists to install
        wizardModel.distSolution = null;
      }
      else
      {
        wizardModel.distSolution = solution;
      }
    }
    finally
    {
      // Runs in finally, so the verification cache is reset even if cancelling the task throws.
      SignedDistFilter.resetVerificationCache();
    }
    
    return true;
  }
  
  @Override
  public int getMode()
  {
    // Starts at 0 and changes only through setMode.
    return mode;
  }
  
  @Override
  public boolean isSkipped() 
  {
    // Skipped only when dist install is to be skipped and the module scenario has no dists. With
    // dists present, the step still runs and reuses that scenario.
    return wizardModel.skipDistInstall && !wizardModel.moduleScenarioHasDists;
  }

  public boolean isCancelEnabled() { return true; }

  /** User pressed cancel button; it will be closing. */
  @Override
  public boolean cancel()
  {
    try
    {
      // Stops a running cancelable task; the finally block resets the verification cache even if
      // this throws.
      if (cancelable != null) cancelable.cancel();
    } 
    finally
    {
      SignedDistFilter.resetVerificationCache();
    }
    
    return true;
  }
  
  public void abort()
  {
    // Goes through setMode, so the wizard is told only if this step is current and the mode
    // actually changes.
    setMode(1); 
  }

  @Override
  public void setStepAfterSection(CommissioningWizardStep stepAfterSection)
  {
    // Links this step's lastStep forward to the given step and, when it is non-null, links that
    // step back to this one.
    this.stepAfterSection = stepAfterSection;
    lastStep.nextStep = stepAfterSection;
    if (stepAfterSection != null)
      stepAfterSection.priorStep = this;
  }

////////////////////////////////////////////////////////////////
// Support
////////////////////////////////////////////////////////////////

  private void setMode(int value)
  {
    // Only a changed value is stored, and the wizard is updated only while this step is current,
    // so building content while another step is shown updates nothing.
    if (mode != value)
    {
      mode = value;
      if (wizardModel.getCurrentStep() == this)
        wizardModel.update(mode);
    }
  }

  /**
   * Used by every license button on this step's pages, and runs against the enclosing step's
   * state.
   */
  private class LicenseCommand
    extends Command
  {
    public LicenseCommand()
    {
      super(wizardModel.owner, LEX.getText("CommissioningWizard.dist.goLicense"), null, null, null);
    }

    @Override
    public CommandArtifact doInvoke()
    {
      // exit(1) stores the solution as exit normally does; since exit returns true or throws, the
      // license step is always entered and made current.
      if (exit(1))
      {
        wizardModel.licenseStep.enter();
        wizardModel.update(wizardModel.licenseStep);
      }
      return null;
    }
  }

////////////////////////////////////////////////////////////////
// DaemonSessionTaskListener
////////////////////////////////////////////////////////////////
  
  @Override
  public void taskStarted(DaemonSessionTask task)
  {
    // Only cancelable tasks are tracked, and the most recently started one replaces any earlier
    // one.
    if (task instanceof CancelableDaemonSessionTask)
      this.cancelable = (CancelableDaemonSessionTask)task;
  }
  
  @Override
  public void taskUpdated(DaemonSessionTask task)
  {
  }

  @Override
  public void taskFinished(DaemonSessionTask task)
  {
    // Cleared only when the tracked task itself finishes, so a newer tracked task stays in place.
    if (task == cancelable)
      this.cancelable = null;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  
  private BCheckBox reinstallCheckBox = null;
  /**
   * Set by enter, then read by the content builders and by exit.
   */
  private InstallScenario solution;
  /**
   * Set only on the committable branch of enter, and read by exit.
   */
  private boolean hasCommitPrivileges;
  private final static BIcon WARN_ICON = BIcon.std("warning.png");
  private int mode = 0;
  /**
   * Set by taskStarted and cleared by taskFinished and enter; exit and cancel cancel it when it is
   * set.
   */
  private CancelableDaemonSessionTask cancelable = null;
}
