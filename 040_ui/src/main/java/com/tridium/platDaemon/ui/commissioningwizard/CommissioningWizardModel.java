/*
 * Holds the state and step navigation for a wizard that commissions a remote platform over a
 * daemon session. The constructor queries the host once (model, access rights, default files,
 * runtime profiles, TCP/IP settings, authentication info, system-password status and clock skew)
 * and sets skip/enable/require flags from the answers. In GUI mode it also links a fixed chain of
 * step objects. back, next and finish move through that chain and pass over steps whose isSkipped
 * is true; next does its work on its own thread. Steps read and write the many fields through the
 * accessors, and acceptInstallable filters installables against the selected and installed
 * licenses using lazily cached version and expiry values that are cleared when the license choice
 * changes.
 */
package com.tridium.platDaemon.ui.commissioningwizard;

import com.tridium.install.BDependency;
import com.tridium.install.BRemoteDaemonPlatform;
import com.tridium.install.InstallScenario;
import com.tridium.install.InstallableFilter;
import com.tridium.install.SolutionParameters;
import com.tridium.install.installable.BDistribution;
import com.tridium.install.installable.BInstallable;
import com.tridium.install.part.BNrePart;
import com.tridium.install.part.BOsPart;
import com.tridium.install.part.BPart;
import com.tridium.niagarad.util.DaemonAuthUtil;
import com.tridium.nre.auth.GroupAccount;
import com.tridium.nre.auth.UserAccount;
import com.tridium.nre.security.PBEEncodingInfo;
import com.tridium.nre.security.SecretChars;
import com.tridium.nre.util.FileLock;
import com.tridium.platDaemon.SessionSurrogates;
import com.tridium.platDaemon.ui.DaemonSessionTaskHandler;
import com.tridium.platDaemon.ui.acctmgt.BNativeUserTable;
import com.tridium.platDaemon.ui.stationtransfer.BStationContentEnum;
import com.tridium.platDaemon.ui.stationtransfer.BStationDispositionEnum;
import com.tridium.platform.daemon.BAppSurrogate;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.BStationSurrogate;
import com.tridium.platform.daemon.DaemonTimeUtil;
import com.tridium.platform.daemon.message.AuthenticationInfoMessage;
import com.tridium.platform.daemon.message.SystemPasswordMessage;
import com.tridium.platform.daemon.message.XmlResponseMessage;
import com.tridium.platform.daemon.task.DaemonSessionTaskListener;
import com.tridium.platform.license.CertificateInfo;
import com.tridium.platform.license.LicenseInfo;
import com.tridium.platform.license.LicenseSync;
import com.tridium.platform.tcpip.BTcpIpHostSettings;
import com.tridium.platform.tcpip.TcpUtil;
import com.tridium.platform.tcpip.dhcpd.BDhcpdHostSettings;
import com.tridium.platform.tcpip.link.BLinkCfgHostSettings;
import com.tridium.platform.ui.util.BDirectoryTree;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.file.BDirectory;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.gx.Size;
import javax.baja.naming.BOrd;
import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.nre.util.TextUtil;
import javax.baja.platform.BStationStatus;
import javax.baja.platform.ICancelHint;
import javax.baja.security.BPassword;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.wizard.BWizard;
import javax.baja.ui.wizard.WizardModel;
import javax.baja.util.Lexicon;
import javax.baja.util.PatternFilter;
import javax.baja.util.Version;
import javax.baja.workbench.BWbShell;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * Serves both as the wizard's model and, through acceptInstallable, as the install filter;
 * isCanceled exposes the cancel state as an ICancelHint.
 */
public class CommissioningWizardModel
  extends WizardModel
  implements ICancelHint,
             InstallableFilter
{

  /**
   * A non-null owner selects GUI mode, and only then are the shell, task handler, parameters and
   * step chain built. With a null owner those stay null and only the host-derived flags are
   * computed. Throws if the host model cannot be commissioned or if any session query fails.
   */
  public CommissioningWizardModel(BWidget owner, BDaemonSession session, boolean requireDist)
    throws Exception
  {

    if (owner != null)  // GUI Mode
    {
      this.owner = owner;
      this.shell = BWbShell.getWbShell(owner);
      // The handler starts bound to the given owner and is rebound to the wizard widget in
      // setWizard.
      this.sessionTaskHandler = new DaemonSessionTaskHandler(owner);
      this.solutionParms = new CommissioningParameters(sessionTaskHandler, this);
    }
    this.daemonSession = session;
    // Non-admin clients have the TCP and time steps forced off further down.
    this.isAdmin = daemonSession.getHostProperties().hasFullAccess();
    this.restartEnabled = daemonSession.getHostProperties().getAllowStationRestart();
    this.isNpsdk = daemonSession.getHostProperties().getIsNpsdk();
    // The default for starting a station after commissioning follows whether the host allows
    // station restarts.
    this.startStation = restartEnabled;

    // reject commissioning if host model does not support it
    if( !hostModelAllowsCommissioning(session) )
    {
      // Checked before the file, auth and password queries, so an unsupported model fails early
      // with the model name in the message.
      throw new UnsupportedOperationException(lex.getText("CommissioningWizard.cannotCommission",
        new Object[] { session.getHostProperties().getModelName() }));
    }

    BIFile sysProps = session.getFileSpace().findFile(new FilePath("!defaults/system.properties"));
    BIFile platformBog = session.getFileSpace().findFile(new FilePath("!defaults/platform.bog"));
    // Either missing defaults file forces the distribution step even when requireDist is false;
    // for example, a host lacking platform.bog gets requireDistStep set to true.
    if ((requireDist) || (sysProps == null) || (platformBog == null))
    {
      requireDistStep = true;
    }

    // Stays empty when the host reports no profile names; otherwise each comma-separated name is
    // turned into a RuntimeProfile.
    this.enabledRuntimeProfiles = new HashSet<>();
    if (session.getHostProperties().getEnabledRuntimeProfileNames() != null)
    {
      for (String runtimeProfileName : session.getHostProperties().getEnabledRuntimeProfileNames().split(","))
      {
        enabledRuntimeProfiles.add(RuntimeProfile.valueOf(runtimeProfileName));
      }
    }

    if (!isAdmin)
    {
      // Non-admin sessions get the TCP/IP and time-sync steps skipped, with time sync neither
      // required nor enabled; the later clock check also tests isAdmin, so it leaves these
      // settings intact.
      this.skipTcp = true;
      this.enableTcp = false;
      this.requireSyncLocalTime = false;
      this.skipSyncLocalTime = true;
      this.enableSyncLocalTime = false;
    }

    if (!skipTcp)
    {
      // if win and version <= 3.3 skip TCP step which doesn't apply
      if ((getPlatform().getOsPart().getPartName().startsWith("win")) &&
        (getPlatform().getNrePart().isNull() ||
         getPlatform().getNrePart().getVersion().getVendorVersion().compareTo(new Version("3.4")) < 0))
      {
        // Reached for OS parts whose name starts with win when the NRE part is null or its vendor
        // version is below 3.4. For example, 3.3.22 skips the step and 3.4 keeps it.
        this.skipTcp = true;
        this.enableTcp = false;
      }

      // if the TCP/IP settings are read-only, skip the TCP step
      BTcpIpHostSettings settings = new BTcpIpHostSettings();
      // Loads the host's current TCP/IP settings only to test the read-only flag; the loaded
      // object is not kept.
      TcpUtil.loadFromSession(settings, session);
      if (settings.getIsReadonly())
      {
        this.skipTcp = true;
        this.enableTcp = false;
      }
    }

    // skipAuth still holds its initial false here, so authentication info is always fetched and
    // parsed from the host.
    if (!skipAuth)
    {
      authInfo = XParser.make(session.getInputStream(new AuthenticationInfoMessage(), "text/xml")).parse();

      XElem authElem = authInfo.elem("auth");
      assert authElem != null;

      // The type attribute becomes the starting auth method, which setAuthMethod can later
      // replace.
      authMethod = authElem.get("type");

      // get supported auth methods
      authTypesSupported = new HashSet<>();
      String authTypesSupportedCSV = authElem.get("authTypesSupported", null);
      // Hosts that omit the authTypesSupported list get a derived set: file digest always, plus
      // native basic when the checks below allow it.
      if (authTypesSupportedCSV == null)
      {
        authTypesSupported.add("digest/file"); // always supported

        // for backwards compatibility, check if native auth supported (only on win)
        boolean nativeAuthSupport = false;
        try
        {
          BOsPart os = getPlatform().getOsPart();
          // The nativeAuthSupported attribute wins when present. Otherwise the default is true
          // only for OS part names starting with win, ignoring case. Any failure while reading the
          // platform leaves native auth off.
          boolean nativeAuthSupportedDefault = os.getPartName().toLowerCase().startsWith("win");
          nativeAuthSupport = authElem.getb("nativeAuthSupported", nativeAuthSupportedDefault);
        }
        catch (Exception ignore) { }

        if (nativeAuthSupport)
        {
          authTypesSupported.add("basic/native");
        }
      }
      else
      {
        // Names are used exactly as they come from splitting on commas.
        Collections.addAll(authTypesSupported, authTypesSupportedCSV.split(","));
      }

      // get native admin group, if exists
      XElem elem = authElem.elem("admingroup");
      // An admingroup element supplies both the name and the id of the group.
      if (elem != null) nativeAdminGroup = new GroupAccount(elem.get("name"), elem.get("id"));

      // get native admin user or file domain admin username, if exists
      elem = authElem.elem("user");
      if (elem != null)
      {
        // The scheme decides which field receives the user name. File schemes fill the file domain
        // admin name. Native schemes fill the default native account name, which is also written
        // to the static field in BNativeUserTable and so is shared by every table.
        if (DaemonAuthUtil.isFileScheme(authMethod))
          fileDomainAdminUser = elem.get("name");
        else if (DaemonAuthUtil.isNativeScheme(authMethod))
        {
          defaultAccountUserName = elem.get("name", null);
          BNativeUserTable.defaultAccountUserName = defaultAccountUserName;
        }

        // The default flag is read for either scheme and marks an account that still has to be
        // replaced.
        defaultAccountPresent = elem.getb("default", false);
      }

      if( defaultAccountPresent )
      {
        // Sets the skip/enable/require trio to false/false/true, the same pattern used below for a
        // default system password and for a large clock skew.
        this.skipAuth = false;
        this.enableAuth = false;
        this.requireAuth = true;
      }
    }

    if( session.getHostProperties().supportsServlet("systempw") )
    {
      // Only hosts exposing the systempw servlet are asked. The reply's default attribute decides
      // whether setting a new password is required or only enabled.
      XElem systemPasswordElem = XParser.make(session.getInputStream(new SystemPasswordMessage(), "text/xml")).parse();
      if( systemPasswordElem.getb("default", false) )
      {
        this.skipSystemPassword = false;
        this.enableSystemPassword = false;
        this.requireSystemPassword = true;
      }
      else
      {
        this.enableSystemPassword = true;
        this.requireSystemPassword = false;
      }
    }
    else
    {
      // platform doesn't support system password
      this.skipSystemPassword = true;
      this.requireSystemPassword = false;
      this.enableSystemPassword = false;
    }

    // require time sync for admin clients when the clocks differ by more than an hour
    BAbsTime remoteLocalTime = DaemonTimeUtil.getLocalTime(session);
    // Example: a remote clock 90 minutes behind gives a difference of 5,400,000 ms, which is above
    // the 3,600,000 ms limit, so time sync becomes required.
    BAbsTime localTime = BAbsTime.now();
    if (isAdmin && Math.abs(localTime.getMillis() - remoteLocalTime.getMillis()) > 3600000)
    {
      this.enableSyncLocalTime = false;
      this.requireSyncLocalTime = true;
      this.skipSyncLocalTime = false;
    }

    if (owner != null)
    {
      // Steps are built only in GUI mode. Headless models keep currentStep null, so init finds no
      // step to enter.
      licenseStep = new LicenseStep(this);

      FirstStep firstStep = new FirstStep(this);
      // FirstStep heads the chain and is the initial current step that init walks forward from.
      this.currentStep = firstStep;
      firstStep.nextStep = licenseStep;
      licenseStep.priorStep = firstStep;

      StationStep ss = new StationStep(this);
      RuntimeProfileStep runtimeProfileStep = new RuntimeProfileStep(this);
      // Steps are created in the order First, License, RuntimeProfile, Station, Lexicon, Module,
      // Dist, TcpIp, SystemPassword, Auth, Review. Some links go through setStepAfterSection on
      // the earlier step instead of setting nextStep and priorStep directly.
      licenseStep.setStepAfterSection(runtimeProfileStep);
      runtimeProfileStep.nextStep = ss;
      ss.priorStep = runtimeProfileStep;

      LexiconStep ls = new LexiconStep(this);
      ss.setStepAfterSection(ls);

      ModuleStep ms = new ModuleStep(this);
      ls.setStepAfterSection(ms);

      DistStep distStep = new DistStep(this);
      ms.setStepAfterSection(distStep);

      TcpIpStep tcp = new TcpIpStep(this);
      // Dist, TcpIp, SystemPassword and Auth are linked both ways by hand, so back can walk
      // priorStep between them.
      distStep.nextStep = tcp;
      tcp.priorStep = distStep;

      SystemPasswordStep pass = new SystemPasswordStep(this);
      tcp.nextStep = pass;
      pass.priorStep = tcp;

      AuthStep as = new AuthStep(this);
      pass.nextStep = as;
      as.priorStep = pass;

      ReviewStep rev = new ReviewStep(this);
      as.setStepAfterSection(rev);
    }
  }

  /**
   * Headless variant: with a null owner no steps or task handler exist, and solution work reports
   * to the supplied listener instead.
   */
  public CommissioningWizardModel(BDaemonSession session, boolean requireDist,
                                  DaemonSessionTaskListener taskListener)
    throws Exception
  {
    this(null, session, requireDist);
    // Has to come after the delegated call, because that call leaves solutionParms unset when the
    // owner is null.
    this.solutionParms = new CommissioningParameters(taskListener, this);
  }

  /**
   * Reflects only a successful cancel(), not failed tasks.
   */
  public boolean isCanceled()
  {
    return canceled;
  }

  public String getTitle()
  {
    // The title embeds the remote host's navigation display name.
    return lex.getText("CommissioningWizard.title", new Object[] {daemonSession.getRemoteHost().getNavDisplayName(null)});
  }

  /**
   * Cancels only after three gates pass in turn: an optional confirmation, the current step's own
   * cancel, and then stopping all running session tasks. Only then does canceled become true and
   * true get returned.
   */
  public boolean cancel()
  {
    // The confirmation is shown only if the current step asks for it; any dialog result other than
    // 4 keeps the wizard open.
    if ((getCurrentStep().showCancelPrompt()) &&
      (BDialog.confirm(getWizard(), lex.getText("CommissioningWizard.cancel.title"), lex.getText("CommissioningWizard.cancel.message")) != 4)) {
      return false;
    }
    if ((!getCurrentStep().cancel())) {
      return false;
    }
    if (sessionTaskHandler != null)
    {
      sessionTaskHandler.cancelAllTasks();
    }
    canceled = true;
    return true;
  }

  public void setWizard(BWizard wizard)
  {
    // Rebinds the task handler and the owner to the wizard so later dialogs and busy state use it;
    // a non-null owner here also lets update change the current step.
    super.setWizard(wizard);
    if (sessionTaskHandler != null) {
      sessionTaskHandler.setOwner(wizard);
    }
    owner = wizard;
  }

  public void init()
  {
    // Starts at the first step and skips forward past skipped steps; if every step is skipped,
    // nothing is entered.
    CommissioningWizardStep step = currentStep;
    while ((step != null) && (step.isSkipped())) {
      step = step.nextStep;
    }
    if (owner != null)
    {
      // update(0) runs before a step's enter here and in back and next, and update(step) runs
      // after it.
      update(0);
    }
    if (step != null)
    {
      step.enter();
      update(step);
    }
  }

  /**
   * Runs on the caller's thread, unlike next. The current step is exited with 1 only when a prior
   * step exists; the walk then moves back past skipped steps.
   */
  public void back()
  {
    try
    {
      if (!getCurrentStep().checkBack()) {
        return;
      }
      CommissioningWizardStep step = getCurrentStep().priorStep;
      if ((step != null) && (getCurrentStep().exit(1)))
      {
        while ((step != null) && (step.isSkipped()))
        {
          step = step.priorStep;
        }
        if (step != null) {
          update(0);
          step.enter();
          update(step);
        }
      }
    }
    catch (Throwable t)
    {
      // Any failure, including one from a step's checkBack, exit or enter, is shown in an error
      // dialog and not thrown.
      BDialog.error(getWizard(), lex.getText("CommissioningWizard.error.dlgTitle"), lex.getText("CommissioningWizard.error.dlgMessage"), t);
    }
  }

  /**
   * checkNext runs synchronously on the caller's thread. The exit, the skip walk and the enter run
   * on a new thread with the owner marked busy throughout.
   */
  public void next()
  {
    if (!getCurrentStep().checkNext()) {
      return;
    }
    new Thread("CommishWizardModel-next")
    {
      public void run()
      {
        try
        {
          if (owner != null) {
            owner.enterBusy();
          }
          CommissioningWizardStep step = getCurrentStep().nextStep;
          if (log.isLoggable(Level.FINE)) {
            log.fine("next step: " + step.getStepName());
          }
          // exit is passed 2 here; a false result leaves the wizard on the current step.
          if (getCurrentStep().exit(2))
          {
            while ((step != null) && (step.isSkipped()))
            {
              if (log.isLoggable(Level.FINE)) {
                log.fine("skipping step: " + step.getStepName());
              }
              step = step.nextStep;
            }
            assert (step != null);
            if (log.isLoggable(Level.FINE)) {
              log.fine("   next step: " + step.getStepName());
            }
            // Stops the move when a cancel happened meanwhile or the model is headless; the
            // current step has already exited by then.
            if ((!isCanceled()) && (null != owner))
            {
              update(0);
              step.enter();
              update(step);
            }
          }
        }
        catch (Throwable t)
        {
          // Errors on the worker thread are reported in a dialog, because nothing else would see
          // them.
          BDialog.error(getWizard(), lex.getText("CommissioningWizard.error.dlgTitle"), lex.getText("CommissioningWizard.error.dlgMessage"), t);
        }
        finally
        {
          // exitBusy sits in finally so it pairs with enterBusy even after an error dialog.
          if (owner != null) {
            owner.exitBusy();
          }
        }
      }
    }.start();
  }

  public boolean finish()
  {
    // The current step is exited with 4; a false result keeps the wizard open and finish returns
    // false.
    if (getCurrentStep().exit(4))
    {
      if( !noChanges )
      {
        // The finish dialog opens only when noChanges is false.
        FinishPane.openDialog(this);
      }

      if ((this.reconnectOnFinish) && (null != shell))
      {
        // With a shell available and a reconnect requested, this opens the PlatformAdministration
        // view under the session's ord.
        shell.hyperlink(BOrd.make(daemonSession.getAbsoluteOrd(), "view:platDaemon:PlatformAdministration"));
      }
      return true;
    }
    return false;
  }

  public CommissioningWizardStep getCurrentStep()
  {
    return currentStep;
  }

  public void update(CommissioningWizardStep step)
  {
    // The current step changes only in GUI mode; with a null owner this does nothing.
    if (null != owner)
    {
      currentStep = step;
      update(step.getWidget(), step.getMode());
    }
  }

  public Size getPreferredSizeOfSteps()
  {
    // Every step uses the same fixed size of 700 by 480.
    return new Size(700.0D, 480.0D);
  }

  public BAppSurrogate[] getSurrogates()
  {
    // Fetched once and cached. The anyAppHalted and anyAppRunning flags are set only on that first
    // fetch and are never cleared. A failed or halted app counts only as halted, never as running.
    if (surrogates == null) {
      try
      {
        surrogates = new SessionSurrogates(daemonSession).getAll();
        for (BAppSurrogate surrogate : surrogates)
        {
          if ((surrogate.getAppStatus() == BStationStatus.failed) ||
            (surrogate.getAppStatus() == BStationStatus.halted))
          {
            anyAppHalted = true;
          }
          else
          {
            if (surrogate.isAppRunning())
            {
              anyAppRunning = true;
            }
          }
        }
      } catch (RuntimeException re) {
        // Runtime exceptions pass through unchanged; checked ones are wrapped in
        // BajaRuntimeException.
        throw re;
      } catch (Exception e) {
        throw new BajaRuntimeException(e);
      }
    }

    return surrogates;
  }

  ///////////////////////////////////////////////////////
  // Wizard content methods
  ///////////////////////////////////////////////////////

  public BRemoteDaemonPlatform getPlatform()
    throws Exception
  {
    // Built from the session and the task handler, which is null for headless models; the
    // constructor and acceptInstallable call this repeatedly.
    return BRemoteDaemonPlatform.make(daemonSession, sessionTaskHandler);
  }

  public LicenseSelection getLicenseSelection() {
    return licenseSelection;
  }

  public void setLicenseSelection(LicenseSelection licenseSelection) {
    // Compares references, so passing the same selection again keeps the cached values. A
    // different selection, even an equal one, clears every value derived from the license, along
    // with the module scenarios and the solution built on it.
    if (this.licenseSelection != licenseSelection) {
      this.licenseSelection = licenseSelection;
      // clear any previously determined parameters derived from the selected license
      maxCoreVersion = null;
      maintenanceExpiration = null;
      unreleasedSwAccessExpiration = null;
      initialScenario = null;
      moduleScenario = null;
      moduleScenarioHasDists = false;
      solution = null;
    }
  }

  public LicenseSync<LicenseInfo> getFileLicenseSync() {
    return fileLicenseSync;
  }

  /**
   * Sets the File License Sync object for the wizard and clears any
   * license-based values that may have been previously determined.
   */
  public void setFileLicenseSync(LicenseSync<LicenseInfo> fileLicenseSync) {
    this.fileLicenseSync = fileLicenseSync;
    // clear any previously determined parameters derived from the file license
    maxCoreVersion = null;
    maintenanceExpiration = null;
    unreleasedSwAccessExpiration = null;
  }

  /**
   * Return the core version of the first Tridium license in the new license
   * selection.
   * @return the version of the newly selected license file, or the current license version if none.
   */
  public Version getNewLicenseVersion() {
    // Licenses being added are searched before licenses being updated, and the first one whose
    // vendor matches the core vendor string, ignoring case, wins. When neither list has one,
    // currentLicenseVersion is returned, which may be null.
    Objects.requireNonNull(getLicenseSelection(), "License selection is null");
    Objects.requireNonNull(getLicenseSelection().getLicenseSync(), "License selection returns null LicenseSync");
    Iterator licenses = getLicenseSelection().getLicenseSync().toAdd.iterator();

    while (licenses.hasNext()) {
      LicenseInfo l = (LicenseInfo) licenses.next();
      if (l.vendorLicense.getVendor().equalsIgnoreCase("tridium")) {
        // return the first Tridium license
        return l.vendorLicense.getVersion();
      }
    }

    licenses = getLicenseSelection().getLicenseSync().toUpdate.iterator();

    while (licenses.hasNext()) {
      LicenseInfo l = (LicenseInfo) licenses.next();
      if (l.vendorLicense.getVendor().equalsIgnoreCase("tridium")) {
        // return the first Tridium license
        return l.vendorLicense.getVersion();
      }
    }

    // no valid core licenses found, return the current license version
    return this.currentLicenseVersion;
  }

  public Optional<Long> getMaintenanceExpiration() {
    // The field has three states: null means not yet computed, and empty means computed with no
    // expiry found. The latest core-vendor expiry in toAdd and toUpdate is kept, and installed
    // licenses are consulted only if neither list has one. Example: expiries 1000 in toAdd and
    // 2000 in toUpdate give 2000.
    if (this.maintenanceExpiration == null) {
      Objects.requireNonNull(getLicenseSelection(), "License selection is null");
      Objects.requireNonNull(getLicenseSelection().getLicenseSync(), "License selection returns null LicenseSync");

      // Set to empty before the scans because they compare against it, and so that a result with
      // nothing found is still cached.
      this.maintenanceExpiration = Optional.empty();
      checkForMaintenanceExpiration(getLicenseSelection().getLicenseSync().toAdd);
      checkForMaintenanceExpiration(getLicenseSelection().getLicenseSync().toUpdate);

      // if there is no SMA in the license selection, check currently installed licenses
      if (! this.maintenanceExpiration.isPresent()) {
        checkForMaintenanceExpiration(currentLicenses);
      }
    }

    return this.maintenanceExpiration;
  }

  /**
   * Returns the latest expiry time provided by a license against the 'unreleasedSwAccessExpiration' feature;
   */
  public Optional<Long> getUnreleasedSwAccessExpiration() {
    // Uses the same three-state caching as getMaintenanceExpiration, so repeated calls do not
    // rescan until a license setter clears the field.
    if (this.unreleasedSwAccessExpiration == null) {
      Objects.requireNonNull(getLicenseSelection(), "License selection is null");
      Objects.requireNonNull(getLicenseSelection().getLicenseSync(), "License selection returns null LicenseSync");

      this.unreleasedSwAccessExpiration = Optional.empty();
      checkForUnreleasedSwAccessExpiration(getLicenseSelection().getLicenseSync().toAdd);
      checkForUnreleasedSwAccessExpiration(getLicenseSelection().getLicenseSync().toUpdate);

      // if there is no 'unreleasedSwAccessExpiration' feature in the selected licenses,
      // check currently installed licenses
      if (!unreleasedSwAccessExpiration.isPresent()) {
        checkForUnreleasedSwAccessExpiration(currentLicenses);
      }
    }

    return this.unreleasedSwAccessExpiration;
  }

  public Version getMaxCoreVersion() {
    // The ceiling keeps the major part and is one minor release past the license version. A 4.10
    // license gives 4.11, so 4.10.x core installables pass acceptInstallable's ceiling check and
    // 4.11 or later fail. A null license version gives Version.ZERO. The value stays cached until
    // a license setter clears it.
    if (maxCoreVersion == null) {
      Version v = getNewLicenseVersion();
      if (v == null) {
        maxCoreVersion = Version.ZERO;
      }
      else {
        maxCoreVersion = new Version(v.major() + "." + (v.minor() + 1));
      }
    }
    return maxCoreVersion;
  }

  private void checkForUnreleasedSwAccessExpiration(List<LicenseInfo> licenses) {
    // Keeps the later of the current value and each core-vendor license's expiry, ignoring
    // licenses without the feature; an equal expiry leaves the current Optional in place because
    // the comparison is strict.
    for (LicenseInfo l : licenses) {
      if (l.vendorLicense.getVendor().equalsIgnoreCase("tridium") &&
        l.vendorLicense.getUnreleasedSwAccessExpiration().isPresent() &&
       (!unreleasedSwAccessExpiration.isPresent() ||
        (unreleasedSwAccessExpiration.get() < l.vendorLicense.getUnreleasedSwAccessExpiration().get()))) {
        unreleasedSwAccessExpiration = l.vendorLicense.getUnreleasedSwAccessExpiration();
      }
    }
  }

  private void checkForMaintenanceExpiration(List<LicenseInfo> licenses) {
    // Applies the same selection rule as the unreleased-access scan, here to the maintenance
    // expiry.
    for (LicenseInfo l : licenses) {
      if (l.vendorLicense.getVendor().equalsIgnoreCase("tridium") &&
        l.vendorLicense.getMaintenanceExpiration().isPresent() &&
       (!maintenanceExpiration.isPresent() ||
        (maintenanceExpiration.get() < l.vendorLicense.getMaintenanceExpiration().get()))) {
        maintenanceExpiration = l.vendorLicense.getMaintenanceExpiration();
      }
    }
  }

  private boolean allowInstallableUnderSMA(BInstallable inst) {
    // Allows the installable only when a maintenance expiry exists and the release date is on or
    // before it; a release date equal to the expiry passes. Both callers reach this only for
    // installables that have a release date.
    if (getMaintenanceExpiration().isPresent() && inst.getReleaseDate().get() <= getMaintenanceExpiration().get()) {
      if (log.isLoggable(Level.FINE)) {
        log.fine("Selected license specifies active SMA date '" + new Date(getMaintenanceExpiration().get()) + "' for installable release date '" + inst.getReleaseDateString() + "', SMA permits installation of '" +
          inst.getInstallableName() + ":" + inst.getVersion().getVendorVersion() + "'");
      }
      return true;
    }
    return false;
  }

  private boolean allowUnreleasedSoftware(BInstallable inst) {
    // Released installables always pass. Unreleased ones pass only while the unreleased-access
    // expiry is later than the local clock; an expired or absent feature denies them, with the
    // reason logged at FINE.
    if (inst.getReleaseDate().isPresent()) {
      return true;
    }
    // check for 'unreleasedSwAccessExpiration' feature
    else if (getUnreleasedSwAccessExpiration().isPresent()) {
      // allow only while 'unreleasedSwAccessExpiration' has not passed
      if (getUnreleasedSwAccessExpiration().get() > System.currentTimeMillis()) {
        if (log.isLoggable(Level.FINE)) {
          log.fine("Selected license specifies active 'unreleasedSwAccessExpiration' date '" + new Date(getUnreleasedSwAccessExpiration().get()) +
            "', feature permits installation of unreleased installable '" + inst.getInstallableName() + ":" + inst.getVersion().getVendorVersion() + "'");
        }
        return true;
      }
      if (log.isLoggable(Level.FINE)) {
        log.fine("Selected license '" + TextUtil.truncate(getLicenseSelection().getReviewHeader(), 15) +
          "' feature 'unreleasedSwAccessExpiration' date '" + new Date(getUnreleasedSwAccessExpiration().get()) +
          "' is not active, preventing installation of unreleased installable '" + inst.getInstallableName() + "'");
      }
    }
    else {
      if (log.isLoggable(Level.FINE)) {
        log.fine("Selected license '" + TextUtil.truncate(getLicenseSelection().getReviewHeader(), 15) +
          "' does not permit installation of unreleased installable '" + inst.getInstallableName() +
          "', license requires active 'unreleasedSwAccessExpiration' feature");
      }
    }
    return false;
  }

  /**
   * Checks only core installables (names starting with nre-core or equal to baja) and the
   * configuration distribution when it carries an NRE dependency; every other installable is
   * accepted. Any exception denies the installable.
   */
  @Override
  public boolean acceptInstallable(BInstallable inst)
  {
    // Read inside doPrivileged so the property lookup runs with this code's own permissions; when
    // the property is true every installable is accepted.
    boolean ignoreLicenseVersion =
      AccessController.doPrivileged((PrivilegedAction<Boolean>)() -> Boolean.getBoolean("niagara.commissioning.ignoreLicenseVersion"));
    if (ignoreLicenseVersion) {
      return true;
    }

    try {
      Version maxCoreVersion = getMaxCoreVersion();

      // check if trying to install new core maintenance release
      if (inst.getInstallableName().startsWith("nre-core") || inst.getInstallableName().equals("baja")) {
        // For core-vendor core installables, allowUnreleasedSoftware alone decides unreleased
        // ones. Released ones pass when covered by the maintenance expiry and otherwise fall
        // through to the version ceiling.
        if (inst.getVersion().getVendor().equalsIgnoreCase("tridium")) {
          if (! inst.getReleaseDate().isPresent()) {
            return allowUnreleasedSoftware(inst);
          }
          else if (allowInstallableUnderSMA(inst)) {
            return true;
          }
        }
        // else license file has active SMA for vendor's core and installable is non-Tridium core maintenance release, allow it
        else if (getMaintenanceExpiration().isPresent()) {
          // Any maintenance expiry, whatever its date, admits a core installable from another
          // vendor.
          return true;
        }
        // Example with a 4.10 license: the ceiling is 4.11, so version 4.11.0 compares at or above
        // it and is refused, while 4.10.3 is accepted.
        if (inst.getVersion().getVendorVersion().compareTo(maxCoreVersion) >= 0) {
          if (log.isLoggable(Level.FINE)) {
            log.fine(
              "Selected license '" + TextUtil.truncate(getLicenseSelection().getReviewHeader(), 15) + "' specifies version '" +
                getNewLicenseVersion() + "', installable '" + inst.getInstallableName() + "' requires '" + inst.getVersion().getVendorVersion() + "'");
          }
          return false;
        }
        return true;
      }

      // if installing dist, check config part for tridium core distribution (if any)
      if ((inst instanceof BDistribution) && (BPart.matchesName(inst.getInstallableFileName(), getPlatform().getConfigDistFileName())) ) {
        // Only the distribution whose file name matches the platform's configuration distribution
        // is inspected, and only its first NRE-part dependency decides. The ceiling check uses
        // that dependency's version, not the distribution's.
        for (BDependency configDep : inst.getAllDependencies()) {
          if (configDep.getPartType() == BNrePart.TYPE) {
            // potential core installation, check against max core version
            if (inst.getVersion().getVendor().equalsIgnoreCase("tridium")) {
              if (!inst.getReleaseDate().isPresent()) {
                return allowUnreleasedSoftware(inst);
              }
              if (allowInstallableUnderSMA(inst)) {
                return true;
              }
            }
            // else license file has active SMA for vendor's core and installable is non-Tridium core maintenance release, allow it
            else if (getMaintenanceExpiration().isPresent()) {
              return true;
            }
            // check of dist config part version
            if (configDep.getVersion().getVendorVersion().compareTo(maxCoreVersion) >= 0) {
              if (log.isLoggable(Level.FINE)) {
                log.fine(
                  "Selected license '" + TextUtil.truncate(getLicenseSelection().getReviewHeader(), 15) + "' specifies version '" +
                    getNewLicenseVersion() + "', installable '" + inst.getInstallableName() + "' requires '" + inst.getVersion().getVendorVersion() + "'");
              }
              return false;
            }
            return true;
          }
        }
      }
    }
    catch(Exception e) {
      // if during installable filename checks an exception occurs, something's wrong with the
      // installable, disallow installation
      log.log(Level.WARNING, "Exception occurred when determining if " + inst.getInstallableName() + " was acceptable, disallowing installable", e );
      // A failure while querying the platform, versions or release dates denies the installable
      // instead of propagating.
      return false;
    }

    // allow installation
    return true;
  }

  // ------------- getters, setters -------------------------------------------------------------
  public List<UserAccount> getNativePasswordsToChange() {
    // Returns the field itself, so changes to the returned list change the model.
    return nativePasswordsToChange;
  }

  public void setNativePasswordsToChange(List<UserAccount> nativePasswordsToChange) {
    this.nativePasswordsToChange = nativePasswordsToChange;
  }

  public String getAuthMethod()
  {
    return authMethod;
  }

  public void setAuthMethod(String authMethod)
  {
    // Does not touch authMethodChanged; that flag has its own setter.
    this.authMethod = authMethod;
  }

  public boolean isAuthUsersChanged()
  {
    return authUsersChanged;
  }

  public void setAuthUsersChanged(boolean authUsersChanged)
  {
    this.authUsersChanged = authUsersChanged;
  }

  public boolean isAuthMethodChanged()
  {
    return authMethodChanged;
  }

  public void setAuthMethodChanged(boolean authMethodChanged)
  {
    this.authMethodChanged = authMethodChanged;
  }

  public boolean isRequireAuth()
  {
    return requireAuth;
  }

  public void setRequireAuth(boolean requireAuth)
  {
    this.requireAuth = requireAuth;
  }

  public boolean isSkipAuth() {
    return skipAuth;
  }

  public void setSkipAuth(boolean skipAuth) {
    this.skipAuth = skipAuth;
  }

  public boolean isEnableAuth()
  {
    return enableAuth;
  }

  public void setEnableAuth(boolean enableAuth)
  {
    this.enableAuth = enableAuth;
  }

  public boolean isSkipConfigUsers()
  {
    return skipConfigUsers;
  }

  public void setSkipConfigUsers(boolean configUsers)
  {
    this.skipConfigUsers = configUsers;
  }

  public boolean isDefaultAccountPresent()
  {
    return defaultAccountPresent;
  }

  public void setDefaultAccountPresent(boolean defaultAccountPresent)
  {
    this.defaultAccountPresent = defaultAccountPresent;
  }

  public String getDefaultAccountUserName()
  {
    return defaultAccountUserName;
  }

  public void setDefaultAccountUserName(String defaultAccountUserName)
  {
    this.defaultAccountUserName = defaultAccountUserName;
  }

  public UserAccount getDefaultNativeUserAccountToRemove()
  {
    return defaultNativeUserAccountToRemove;
  }

  public void setDefaultNativeUserAccountToRemove(UserAccount defaultNativeUserAccountToRemove)
  {
    this.defaultNativeUserAccountToRemove = defaultNativeUserAccountToRemove;
  }

  public BPassword getFileDomainAdminPassword()
  {
    return fileDomainAdminPassword;
  }

  public void setFileDomainAdminPassword(BPassword fileDomainAdminPassword)
  {
    this.fileDomainAdminPassword = fileDomainAdminPassword;
  }

  public String getFileDomainAdminUser()
  {
    return fileDomainAdminUser;
  }

  public void setFileDomainAdminUser(String fileDomainAdminUser)
  {
    this.fileDomainAdminUser = fileDomainAdminUser;
  }

  public BUsernameAndPassword getNewCredentials()
  {
    return newCredentials;
  }

  public void setNewCredentials(BUsernameAndPassword newCredentials)
  {
    this.newCredentials = newCredentials;
  }

  public UserAccount getNewNativeUserAccountToAdd()
  {
    return newNativeUserAccountToAdd;
  }

  public void setNewNativeUserAccountToAdd(UserAccount newNativeUserAccountToAdd)
  {
    this.newNativeUserAccountToAdd = newNativeUserAccountToAdd;
  }

  public BPassword getNewSystemPassword()
  {
    return newSystemPassword;
  }

  public void setNewSystemPassword(BPassword newSystemPassword)
  {
    this.newSystemPassword = newSystemPassword;
  }

  public boolean isNoChanges()
  {
    return noChanges;
  }

  public void setNoChanges(boolean noChanges)
  {
    this.noChanges = noChanges;
  }

  public BPassword getOldSystemPassword()
  {
    return oldSystemPassword;
  }

  public void setOldSystemPassword(BPassword oldSystemPassword)
  {
    this.oldSystemPassword = oldSystemPassword;
  }

  public GroupAccount getNativeAdminGroup()
  {
    return nativeAdminGroup;
  }

  public void setNativeAdminGroup(GroupAccount nativeAdminGroup)
  {
    this.nativeAdminGroup = nativeAdminGroup;
  }

  public List<UserAccount> getNativeUsersToAdd()
  {
    return nativeUsersToAdd;
  }

  public void setNativeUsersToAdd(List<UserAccount> nativeUsersToAdd)
  {
    this.nativeUsersToAdd = nativeUsersToAdd;
  }

  public List<UserAccount> getNativeUsersToRemove()
  {
    return nativeUsersToRemove;
  }

  public void setNativeUsersToRemove(List<UserAccount> nativeUsersToRemove)
  {
    this.nativeUsersToRemove = nativeUsersToRemove;
  }

  public List<XmlResponseMessage> getAuthMessageQueue()
  {
    return authMessageQueue;
  }

  public void setAuthMessageQueue(List<XmlResponseMessage> authMessageQueue)
  {
    this.authMessageQueue = authMessageQueue;
  }

  public boolean isAutoRestart()
  {
    return autoRestart;
  }

  public void setAutoRestart(boolean autoRestart)
  {
    this.autoRestart = autoRestart;
  }

  public Set<String> getAuthTypesSupported()
  {
    return authTypesSupported;
  }

  public void setAuthTypesSupported(Set<String> authTypesSupported)
  {
    this.authTypesSupported = authTypesSupported;
  }

  public boolean isAutoStart()
  {
    return autoStart;
  }

  public void setAutoStart(boolean autoStart) {
    this.autoStart = autoStart;
  }

  public boolean isSkipDistInstall() {
    return skipDistInstall;
  }

  public void setSkipDistInstall(boolean skipDistInstall)
  {
    this.skipDistInstall = skipDistInstall;
  }

  public InstallScenario getModuleScenario()
  {
    return moduleScenario;
  }

  public void setModuleScenario(InstallScenario moduleScenario)
  {
    // The module scenario, its dists flag, the initial scenario and the solution are all cleared
    // by setLicenseSelection when the selection changes.
    this.moduleScenario = moduleScenario;
  }

  public boolean isModuleScenarioHasDists()
  {
    return moduleScenarioHasDists;
  }

  public void setModuleScenarioHasDists(boolean moduleScenarioHasDists)
  {
    this.moduleScenarioHasDists = moduleScenarioHasDists;
  }

  public String getBrandId()
  {
    return brandId;
  }

  public void setBrandId(String brandId)
  {
    this.brandId = brandId;
  }

  public List<CertificateInfo> getLocalCertificates() {
    return localCertificates;
  }

  public void setLocalCertificates(List<CertificateInfo> localCertificates) {
    this.localCertificates = localCertificates;
  }

  public boolean isSkipLicense() {
    return skipLicense;
  }

  public void setSkipLicense(boolean skipLicense) {
    this.skipLicense = skipLicense;
  }

  public BDirectory getStationDir()
  {
    return stationDir;
  }

  public void setStationDir(BDirectory stationDir)
  {
    this.stationDir = stationDir;
  }

  public SecretChars getStationBogPassphrase()
  {
    return stationBogPassphrase;
  }

  public void setStationBogPassphrase(SecretChars stationBogPassphrase)
  {
    this.stationBogPassphrase = stationBogPassphrase;
  }

  public boolean isSkipTcp()
  {
    return skipTcp;
  }

  public void setSkipTcp(boolean skipTcp)
  {
    this.skipTcp = skipTcp;
  }

  public boolean isSyncLocalTime()
  {
    return syncLocalTime;
  }

  public void setSyncLocalTime(boolean syncLocalTime)
  {
    this.syncLocalTime = syncLocalTime;
  }

  public boolean isSkipSyncLocalTime() {
    return skipSyncLocalTime;
  }

  public void setSkipSyncLocalTime(boolean skipSyncLocalTime)
  {
    this.skipSyncLocalTime = skipSyncLocalTime;
  }

  public boolean isRequireSyncLocalTime()
  {
    return requireSyncLocalTime;
  }

  public void setRequireSyncLocalTime(boolean requireSyncLocalTime)
  {
    this.requireSyncLocalTime = requireSyncLocalTime;
  }

  public boolean isEnableSyncLocalTime()
  {
    return enableSyncLocalTime;
  }

  public void setEnableSyncLocalTime(boolean enableSyncLocalTime)
  {
    this.enableSyncLocalTime = enableSyncLocalTime;
  }

  public BDirectoryTree.DirectoryTreeModel getDirectoryTreeModel()
  {
    return directoryTreeModel;
  }

  public void setDirectoryTreeModel(BDirectoryTree.DirectoryTreeModel directoryTreeModel)
  {
    this.directoryTreeModel = directoryTreeModel;
  }

  public String getTargetStationName()
  {
    return targetStationName;
  }

  public void setTargetStationName(String targetStationName)
  {
    this.targetStationName = targetStationName;
  }

  public boolean isStartStation()
  {
    return startStation;
  }

  public void setStartStation(boolean startStation)
  {
    this.startStation = startStation;
  }

  public BStationSurrogate getStationSurrogate()
  {
    return stationSurrogate;
  }

  public void setStationSurrogate(BStationSurrogate stationSurrogate)
  {
    this.stationSurrogate = stationSurrogate;
  }

  public PBEEncodingInfo getEncodingInfo()
  {
    return encodingInfo;
  }

  public void setEncodingInfo(PBEEncodingInfo encodingInfo)
  {
    this.encodingInfo = encodingInfo;
  }

  public boolean isNpsdk()
  {
    // Initialised from the host properties in the constructor.
    return isNpsdk;
  }

  public void setNpsdk(boolean isNpsdk)
  {
    this.isNpsdk = isNpsdk;
  }

  public boolean isAxMigration()
  {
    return isAxMigration;
  }

  public void setAxMigration(boolean isAxMigration)
  {
    this.isAxMigration = isAxMigration;
  }

  public PatternFilter[] getFileExcludePatterns()
  {
    return fileExcludePatterns;
  }

  public void setFileExcludePatterns(PatternFilter[] fileExcludePatterns)
  {
    this.fileExcludePatterns = fileExcludePatterns;
  }

  public PatternFilter[] getDirectoryExcludePatterns()
  {
    return directoryExcludePatterns;
  }

  public void setDirectoryExcludePatterns(PatternFilter[] directoryExcludePatterns)
  {
    this.directoryExcludePatterns = directoryExcludePatterns;
  }

  public BStationContentEnum getStationContent()
  {
    return stationContent;
  }

  public void setStationContent(BStationContentEnum stationContent)
  {
    this.stationContent = stationContent;
  }

  public BDirectory getTargetStationsRoot()
  {
    return targetStationsRoot;
  }

  public void setTargetStationsRoot(BDirectory targetStationRoot)
  {
    this.targetStationsRoot = targetStationRoot;
  }

  public boolean isSkipSystemPassword()
  {
    return skipSystemPassword;
  }

  public void setSkipSystemPassword(boolean skipSystemPassword)
  {
    this.skipSystemPassword = skipSystemPassword;
  }

  public boolean isSkipStation()
  {
    return skipStation;
  }

  public void setSkipStation(boolean skipStation)
  {
    this.skipStation = skipStation;
  }

  public void setStationsToDelete(List<BStationSurrogate> stationsToDelete)
  {
    this.stationsToDelete = stationsToDelete;
  }

  public List<BStationSurrogate> getStationsToDelete()
  {
    return stationsToDelete;
  }

  public boolean isUpdateTcpIpSettings()
  {
    return updateTcpIpSettings;
  }

  public void setUpdateTcpIpSettings(boolean updateTcpIpSettings)
  {
    this.updateTcpIpSettings = updateTcpIpSettings;
  }

  public boolean isUpdateDhcpdSettings() {
    return updateDhcpdSettings;
  }

  public void setUpdateDhcpdSettings(boolean updateDhcpdSettings) {
    this.updateDhcpdSettings = updateDhcpdSettings;
  }

  public boolean isUpdateLinkSettings() {
    return updateLinkSettings;
  }

  public void setUpdateLinkSettings(boolean updateLinkSettings) {
    this.updateLinkSettings = updateLinkSettings;
  }

  public boolean isAdmin()
  {
    // Fixed at construction from the host's full-access property; there is no setter.
    return isAdmin;
  }

  public boolean isEnableTcp() {
    return enableTcp;
  }

  public void setEnableTcp(boolean enableTcp) {
    this.enableTcp = enableTcp;
  }

  public SolutionParameters getSolutionParms()
  {
    return solutionParms;
  }

  public void setSolutionParms(SolutionParameters sp)
  {
    solutionParms = sp;
  }

  public InstallScenario getInitialScenario() {
    return initialScenario;
  }

  public void setInitialScenario(InstallScenario initialScenario) {
    this.initialScenario = initialScenario;
  }

  public InstallScenario getSolution() {
    return solution;
  }

  public void setSolution(InstallScenario solution) {
    this.solution = solution;
  }

  public InstallScenario getDistSolution() {
    return distSolution;
  }

  public void setDistSolution(InstallScenario distSolution) {
    this.distSolution = distSolution;
  }

  public Set<RuntimeProfile> getEnabledRuntimeProfiles()
  {
    return enabledRuntimeProfiles;
  }

  public void setEnabledRuntimeProfiles(Set<RuntimeProfile> enabledRuntimeProfiles)
  {
    this.enabledRuntimeProfiles = enabledRuntimeProfiles;
  }

  public List<LicenseInfo> getCurrentLicenses() {
    return currentLicenses;
  }

  public void setCurrentLicenses(List<LicenseInfo> currentLicenses) {
    // These installed licenses are scanned for expiries only when the selection has none; setting
    // them does not clear expiries already cached.
    this.currentLicenses = currentLicenses;
  }

  public Version getCurrentLicenseVersion() {
    return currentLicenseVersion;
  }

  public void setCurrentLicenseVersion(Version currentLicenseVersion) {
    // This is the fallback for getNewLicenseVersion; changing it does not clear an already cached
    // maxCoreVersion.
    this.currentLicenseVersion = currentLicenseVersion;
  }

  public List<CertificateInfo> getCertificatesToInstall() {
    return certificatesToInstall;
  }

  public void setCertificatesToInstall(List<CertificateInfo> certificatesToInstall) {
    this.certificatesToInstall = certificatesToInstall;
  }

  public Set<String> getAvailableCertVendors() {
    return availableCertVendors;
  }

  public void setAvailableCertVendors(Set<String> availableCertVendors) {
    this.availableCertVendors = availableCertVendors;
  }

  public List<CertificateInfo> getCurrentCertificates() {
    return currentCertificates;
  }

  public void setCurrentCertificates(List<CertificateInfo> currentCertificates) {
    this.currentCertificates = currentCertificates;
  }

  ///////////////////////////////////////////////////////
  // Platform model check
  ///////////////////////////////////////////////////////
  /**
   * Checks if the targeted platform's model allows commissioning.
   * NPSDK hosts always do; the legacy NPM and JVLN models do not.
   */
  public static boolean hostModelAllowsCommissioning(BDaemonSession client)
  {
    // NPSDK hosts always allow commissioning
    if( client.getHostProperties().getIsNpsdk() )
    {
      // Returning here skips the model-name check entirely.
      return true;
    }

    // Matching ignores case; a null model name matches none of the names and is allowed.
    String hostModel = client.getHostProperties().getModelName();
    boolean legacyHostModel = "NPM3".equalsIgnoreCase(hostModel) ||
    "NPM3E".equalsIgnoreCase(hostModel) ||
      "NPM6".equalsIgnoreCase(hostModel) ||
      "NPM6E".equalsIgnoreCase(hostModel) ||
      "JVLN".equalsIgnoreCase(hostModel);

    return !legacyHostModel;
  }

  ///////////////////////////////////////////////////////
  // Attributes
  ///////////////////////////////////////////////////////

  BWidget owner = null;
  /**
   * Null in headless mode; finish skips the reconnect hyperlink when it is null.
   */
  BWbShell shell;
  BDaemonSession daemonSession;
  /**
   * When true, finish does not open the finish dialog.
   */
  boolean noChanges = false;
  DaemonSessionTaskHandler sessionTaskHandler = null;
  SolutionParameters solutionParms;
  /**
   * Read only by finish, which then opens the administration view.
   */
  boolean reconnectOnFinish = false;
  boolean isAdmin = false;
  boolean isNpsdk = false;
  boolean isFips = false;

  InstallScenario distSolution = null;

  boolean skipDistInstall = false;

  // TCPIP & System password
  boolean updateTcpIpSettings = false;
  BTcpIpHostSettings tcpIpSettings = null, originalTcpIpSettings = null;
  boolean hostFileDirty = false;
  boolean skipTcp = false;
  boolean enableTcp = true;


  BDhcpdHostSettings dhcpdHostSettings = null;
  boolean updateDhcpdSettings = false;
  BLinkCfgHostSettings linkCfgHostSettings = null;
  boolean updateLinkSettings = false;
  /**
   * The system-password step starts as skipped. The constructor always overwrites enable and
   * require, and it clears skip only when the host reports a default password.
   */
  boolean skipSystemPassword = true;
  BPassword newSystemPassword = null;
  BPassword oldSystemPassword = null;
  boolean requireSystemPassword = false;
  boolean enableSystemPassword = true;

  // Auth step
  String authMethod;
  /**
   * Parsed reply from the constructor's authentication query.
   */
  XElem authInfo = null;
  boolean authUsersChanged = false;
  boolean authMethodChanged = false;
  boolean requireAuth = false;
  boolean skipAuth = false;
  boolean enableAuth = true;
  boolean skipConfigUsers = false;
  boolean forceChangeUsers = false;
  boolean forceChangeListFilled = false;
  List<String> forceChangeUserList = new ArrayList<>();
  Set<String> authTypesSupported = null;
  boolean defaultAccountPresent = false;
  String defaultAccountUserName = null;
  /**
   * Replaced from the host's user element when the auth method is a file scheme.
   */
  String fileDomainAdminUser = "tridium";
  /**
   * Stays BPassword.DEFAULT until a step supplies a new password through the setter.
   */
  BPassword fileDomainAdminPassword = BPassword.DEFAULT;
  BUsernameAndPassword newCredentials = null;
  UserAccount newNativeUserAccountToAdd = null;
  UserAccount defaultNativeUserAccountToRemove = null;
  GroupAccount nativeAdminGroup = null;
  List<UserAccount> nativeUsersToRemove = new ArrayList<>();
  List<UserAccount> nativeUsersToAdd = new ArrayList<>();
  List<UserAccount> nativePasswordsToChange = new ArrayList<>();
  List<XmlResponseMessage> authMessageQueue = new ArrayList<>();

  // Station step
  BDirectoryTree.DirectoryTreeModel directoryTreeModel = null;
  BDirectory stationDir = null;
  String targetStationName = null;
  boolean startStation = false;
  boolean isAxMigration = false;
  boolean autoStart = true;
  boolean autoRestart = true;
  BStationContentEnum stationContent = BStationContentEnum.everything;
  BStationDispositionEnum stationDisposition = BStationDispositionEnum.replaceDuplicates;
  FileLock localStationBogLock = null;
  BDirectory targetStationsRoot = null;
  BStationSurrogate stationSurrogate = null;
  List<BStationSurrogate> stationsToDelete = new ArrayList<>();
  boolean skipStation = false;
  PatternFilter[] fileExcludePatterns = null;
  PatternFilter[] directoryExcludePatterns = null;

  // Station security
  SecretChars stationBogPassphrase = null;
  PBEEncodingInfo encodingInfo = null;

  // Runtime profile
  Set<RuntimeProfile> enabledRuntimeProfiles = null;
  boolean runtimeProfilesChanged = false;
  boolean skipRuntimeProfiles = false;

  // Lexicon step
  List<LexiconSourceModel> lexLocalesToInstall = new ArrayList<>();
  boolean skipLexicon = true;

  // Licensing step
  LicenseStep licenseStep;
  /**
   * Kept as a field so the constructor can link FirstStep to it and attach the runtime-profile
   * step after it.
   */
  String brandId = null;
  boolean portalAvailable = false;
  List<LicenseInfo> currentLicenses = new ArrayList<>();
  private LicenseSync<LicenseInfo> fileLicenseSync = null;
  Version currentLicenseVersion = null;
  private LicenseSelection licenseSelection = null;
  private Version maxCoreVersion = null;
  /**
   * Three-state caches: null until first computed, then empty or a millisecond timestamp, which
   * allowUnreleasedSoftware compares with System.currentTimeMillis.
   */
  protected Optional<Long> maintenanceExpiration = null;
  protected Optional<Long> unreleasedSwAccessExpiration = null;
  boolean skipLicense = false;
  boolean requireLicense = false;
  boolean enableLicense = true;
  List<CertificateInfo> certificatesToInstall = new ArrayList<>();
  Set<String> availableCertVendors = null;
  List<CertificateInfo> currentCertificates = new ArrayList<>();
  List<CertificateInfo> localCertificates = new ArrayList<>();

  // Module step
  InstallScenario initialScenario = null;
  InstallScenario moduleScenario = null;
  boolean moduleScenarioHasDists = false;

  // Time
  boolean syncLocalTime = false;
  boolean requireSyncLocalTime = false;
  boolean enableSyncLocalTime = true;
  /**
   * Starts skipped; in the constructor, only an admin client with a clock difference above an hour
   * unskips it.
   */
  boolean skipSyncLocalTime = true;

  // Review -- final install of modules
  InstallScenario solution = null;

  /**
   * Set only by a successful cancel; next checks it after the current step exits.
   */
  boolean canceled;
  /**
   * Changes only through update, which needs a non-null owner; in GUI mode it starts as the
   * FirstStep.
   */
  private CommissioningWizardStep currentStep = null;

  /**
   * Cache for getSurrogates; null until the first call.
   */
  private BAppSurrogate[] surrogates;
  public boolean restartEnabled = true;
  public boolean anyAppHalted = false;
  public boolean anyAppRunning = false;
  /**
   * True when the caller requires it or when either defaults file is missing on the host.
   */
  public boolean requireDistStep = false;
  /**
   * Static and shared by all instances for the wizard's titles, messages and errors.
   */
  public static Lexicon lex = Lexicon.make("platDaemon");
  static final Logger log = Logger.getLogger("platDaemon");
}
