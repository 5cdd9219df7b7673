/*
 * Provides a daemon-session view that lists the licenses and certificate authorities installed on
 * a remote host and lets the user import, export, view and delete them. doLoadSession stores the
 * session, fills both lists and the host labels, and must run before the commands can act, because
 * setBoundCommandEnabled keeps bound commands disabled while the session is null. Each import path
 * (license files, the local license database, the online portal, certificate files) computes a
 * LicenseSync against what is installed and passes it to sync. sync packs deletions and file
 * writes into one FileTransferMessage, checks FIPS readiness, transfers, offers a restart or
 * reboot, and reloads both lists. The two lists share focus handling so that only one of them
 * holds a selection at a time.
 */
package com.tridium.platDaemon.ui.licenseinstall;

import com.tridium.install.BRemoteDaemonPlatform;
import com.tridium.platDaemon.ui.BDaemonSessionView;
import com.tridium.platDaemon.ui.FipsOptionsHelper;
import com.tridium.platDaemon.ui.HostNotFipsReadyItem;
import com.tridium.platform.SystemFilePaths;
import com.tridium.platform.daemon.BAppSurrogate;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.DaemonFileUtil;
import com.tridium.platform.daemon.message.FileTransferMessage;
import com.tridium.platform.daemon.message.ReloadLicenseMessage;
import com.tridium.platform.license.BLicenseArchiveFile;
import com.tridium.platform.license.CertificateInfo;
import com.tridium.platform.license.IFileInfo;
import com.tridium.platform.license.LicenseInfo;
import com.tridium.platform.license.LicenseModel;
import com.tridium.platform.license.LicenseSync;
import com.tridium.platform.license.PortalLicenseUtil;
import com.tridium.platform.ui.license.UiUtil;
import com.tridium.platform.ui.util.AsyncCommand;
import com.tridium.platform.ui.util.BBox;
import com.tridium.platform.ui.util.BButtonPane;
import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.platform.ui.util.BFileChooserDialog;
import com.tridium.platform.ui.util.BFileChooserListView;
import com.tridium.platform.ui.util.BIBeamPane;
import com.tridium.platform.ui.util.BIndentPane;
import com.tridium.platform.ui.util.CommandBindings;
import com.tridium.platform.ui.util.CommandUtil;
import com.tridium.sys.license.dom.LicenseDatabase;
import com.tridium.sys.license.dom.VendorLicense;
import com.tridium.ui.util.LabelUtil;
import com.tridium.workbench.tools.BRequestLicenseTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.ToggleCommandGroup;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BFocusEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.util.BTitlePane;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;
import javax.baja.util.LexiconText;
import javax.baja.util.Version;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * BLicenseManager is the top level pane for the license manager.
 */
public class BLicenseManager
  extends BDaemonSessionView
  implements CommandBindings.Support
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLicenseManager.class);

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BLicenseManager()
  {
    // Host details go across the top, licenses on the left and certificate authorities on the
    // right, with a fixed-width spacer between them.
    BIBeamPane contentPane = new BIBeamPane();

    // Two columns pair each bold caption with the value label beside it; the value labels stay
    // empty until doLoadSession fills them.
    BGridPane upperPane = new BGridPane(2);
    upperPane.setHalign(BHalign.left);
    upperPane.setValign(BValign.top);
    upperPane.setColumnGap(10);
    upperPane.setRowGap(6);

    upperPane.add(null, LabelUtil.makeLabel(LexiconText.make(TYPE, "LicenseManager.hostNameLabel"), true));
    upperPane.add(null, hostNameLabel = new BLabel());

    upperPane.add(null, LabelUtil.makeLabel(LexiconText.make(TYPE, "LicenseManager.hostIDLabel"), true));
    upperPane.add(null, hostIDLabel = new BLabel());

    upperPane.add(null, LabelUtil.makeLabel(LexiconText.make(TYPE, "LicenseManager.brandLabel"), true));
    upperPane.add(null, brandLabel = new BLabel());

    contentPane.setTop(new BBorderPane(upperPane, 0, 0, 6, 0));

    //-----------------------------------------
    // Licenses

    licenses = new BLicenseList();
    // Each list gets its own CommandBindings, so the enable policies below are judged against that
    // list's selection only.
    CommandBindings bindings = new CommandBindings();

    ImportLicenseCommand importLicenseCommand = new ImportLicenseCommand(licenses);
    ExportLicenseCommand exportLicenseCommand = new ExportLicenseCommand(licenses);
    // Import is always allowed because it does not act on a selected license, while export and
    // delete need at least one selection and view needs exactly one.
    bindings.addCommand(importLicenseCommand, BCommandEnablePolicy.always);
    bindings.addCommand(exportLicenseCommand, BCommandEnablePolicy.anySelection);
    bindings.addCommand(licenses.getViewCommand(), BCommandEnablePolicy.singleSelection);
    bindings.addCommand(licenses.getDeleteCommand(), BCommandEnablePolicy.anySelection);
    // Double-clicking a license row runs the same view command as the View button.
    bindings.setDoubleClickCommand(licenses.getViewCommand());
    // With this view as support, enable changes from the bindings go through
    // setBoundCommandEnabled, which overrides them while no session is loaded.
    bindings.setSupport(this);

    licenses.setController(new FileListController(bindings));
    // The selection is kept in a field so doLoadSession and sync can refresh the command enable
    // states after the list contents change.
    licenses.setSelection(licensesSelection = new CommandBindings.ListSelection(bindings));
    licenses.setMultipleSelection(true);

    BButtonPane buttons = new BButtonPane();
    buttons.setUniformColumnWidth(false);
    buttons.add(importLicenseCommand);
    buttons.add(exportLicenseCommand);
    buttons.add(licenses.getViewCommand());
    buttons.add(licenses.getDeleteCommand());

    BLabel label;
    // The header label sits at the top of the edge pane, the buttons below it, and the list in the
    // centre inside two border panes that add a margin and default insets.
    contentPane.setLeft(
      new BEdgePane(
        label = new BLabel(getLexicon().getText("LicenseManager.licenseList.header")),
        buttons, null, null,
        new BBorderPane(
          new BBorderPane(licenses, BBorder.none, BInsets.DEFAULT),
          4, 0, 10, 0
        )));
    label.setHalign(BHalign.left);

    //-----------------------------------------
    // Authorities
    certs = new BCertList();
    // The variable is reused for a fresh bindings object; the license list keeps its own instance
    // through its controller and selection, which were built from the earlier one.
    bindings = new CommandBindings();
    AddCertCommand addCertCommand = new AddCertCommand(certs);

    bindings.addCommand(addCertCommand, BCommandEnablePolicy.always);
    bindings.addCommand(certs.getViewCommand(), BCommandEnablePolicy.singleSelection);
    bindings.addCommand(certs.getDeleteCommand(), BCommandEnablePolicy.anySelection);
    bindings.setDoubleClickCommand(certs.getViewCommand());
    bindings.setSupport(this);

    certs.setController(new FileListController(bindings));
    certs.setSelection(certsSelection = new CommandBindings.ListSelection(bindings));
    certs.setMultipleSelection(true);

    buttons = new BButtonPane();
    buttons.setUniformColumnWidth(false);
    buttons.add(addCertCommand);
    buttons.add(certs.getViewCommand());
    buttons.add(certs.getDeleteCommand());

    contentPane.setRight(
      new BEdgePane(
        label = new BLabel(getLexicon().getText("LicenseManager.certList.header")),
        buttons, null, null,
        new BBorderPane(
          new BBorderPane(certs, BBorder.none, BInsets.DEFAULT),
          4, 0, 10, 0
        )));
    label.setHalign(BHalign.left);

    // Empty box that only keeps a 20-pixel gap between the license and certificate columns.
    contentPane.setCenter(new BBox(20,0));

    //-----------------------------------------

    setContent(new BTitlePane(getTypeDisplayName(null), contentPane));
  }

////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////

  @Override
  protected final void doLoadSession(BDaemonSession session, Context cx)
    throws AuthenticationException
  {
    // Stored before anything else, since getHostId, getNreVersion and setBoundCommandEnabled all
    // read this field.
    this.session = session;

    // Certificates load before licenses; the brand label below reads the brand id only after the
    // license list has loaded.
    certs.loadValue(session, this);
    licenses.loadValue(session, this);

    hostNameLabel.setText(session.getRemoteAddressString());
    hostIDLabel.setText(getHostId());
    // A null brand id is shown as an empty label rather than the text "null".
    brandLabel.setText(licenses.getBrandId() == null ? "" : licenses.getBrandId());

    // Enable states are recomputed now that the session is set, so commands held disabled while
    // the session was null can turn on.
    licensesSelection.setCommandEnabledStates();
    certsSelection.setCommandEnabledStates();
  }

  /**
   * Callback from CommandBindings: the binding's selection-based state applies only once a session
   * exists, otherwise the command is forced off.
   */
  public void setBoundCommandEnabled(Command command, boolean bindingBasedState)
  {
    if (session == null)
      command.setEnabled(false);
    else
      command.setEnabled(bindingBasedState);
  }

  /**
   * Reads licenses for this host from the local license database and keeps only those whose brand
   * fits the chain described below, wrapping each as a LicenseInfo with no file attached.
   */
  protected LicenseInfo[] getDatabaseLicenses()
    throws Exception
  {
    List<LicenseInfo> result = new ArrayList<>();
    // getHostId needs a loaded session, so this must not run before doLoadSession.
    VendorLicense[] dbLicenses = LicenseDatabase.LOCAL_INSTANCE.getLicenses(getHostId());

    // a new brandId can be introduced at any point in the feature list;
    // allow it and all the previous
    String b = getBrandId();
    for (VendorLicense dbLicense : dbLicenses)
    {
      // A license passes when it has no brand, when no brand is currently tracked, or when its
      // brand matches the tracked one; the tracked brand then becomes that license's brand. With
      // installed brand "x" and database brands "x", null, "y": "x" passes and keeps "x"; null
      // passes and clears the tracked brand; "y" then passes because nothing is tracked.
      if ((dbLicense.getBrandId() == null) || (b == null) || b.equals(dbLicense.getBrandId()))
      {
        result.add(new LicenseInfo(dbLicense, null));
        b = dbLicense.getBrandId();
      }
    }

    return result.toArray(new LicenseInfo[result.size()]);
  }

  /**
   * Host id reported by the remote host's properties; it throws if called before a session is
   * loaded.
   */
  public String getHostId()
  {
    return session.getHostProperties().getHostId();
  }

  /**
   * Builds a Version from the host's NRE part version, using a default major version when the host
   * reports none.
   */
  public Version getNreVersion()
  {
    String versionString = session.getHostProperties().getNrePartVersion();
    // An empty version string falls back to "4.0" on a Niagara 4 host and "3.0" otherwise.
    if (versionString.equals(""))
      return session.getHostProperties().isNiagara4() ? new Version("4.0") : new Version("3.0");

    // A trailing ".???" segment is stripped before parsing, so "4.2.36.???" becomes "4.2.36".
    if (versionString.endsWith(".???"))
      versionString = versionString.substring(0, versionString.length() - 4);
    return new Version(versionString);
  }

  /**
   * The brand id comes from the installed license list, so it reflects the most recent loadValue
   * of that list.
   */
  public String getBrandId()
  {
    return licenses.getBrandId();
  }

  /**
   * Controller shared by both lists; besides the usual list command handling, it makes the focused
   * list the drag-and-drop transfer widget.
   */
  private class FileListController
    extends CommandBindings.ListController
  {
    public FileListController(CommandBindings bindings)
    {
      super(bindings);
    }

    @Override
    public void focusGained(BFocusEvent event)
    {
      setTransferWidget(getList());

      // Focusing one list clears the other list's selection, so selection-based commands are never
      // enabled in both columns at once.
      if (getList() == certs)
        licenses.getSelection().deselectAll();
      else
        certs.getSelection().deselectAll();
    }
  }

  /**
   * Toggle command for one radio button in the import-type dialog; its label is copied from the
   * button, and importLicense runs the import that button stands for.
   */
  private abstract class ImportLicenseButtonCommand
    extends ToggleCommand
  {
    public ImportLicenseButtonCommand(BRadioButton button)
    {
      super(button, button.getText());
    }

    public abstract void importLicense()
      throws Exception;
  }

  /**
   * Hook that lets makeButton accept a lambda or method reference as the import action for a radio
   * button.
   */
  private interface LicenseImport
  {
    public void importLicense()
      throws Exception;
  }

  /**
   * Creates a radio button whose toggle command delegates importLicense to the given function and
   * adds that command to the group, so grp.getSelected() later yields the command of the checked
   * button.
   */
  private BRadioButton makeButton(ToggleCommandGroup<? super ToggleCommand> group, String text, boolean selected,
                                  final LicenseImport importFunction)
  {
    BRadioButton result = new BRadioButton(text, selected);
    ImportLicenseButtonCommand command =
      new ImportLicenseButtonCommand(result)
      {
        @Override
        public void importLicense()
          throws Exception
        {
          importFunction.importLicense();
        }
      };
    // The command is attached to the button here, after construction, because the command itself
    // needs the button to obtain its label.
    result.setCommand(command, false, false);
    group.add(command);
    return result;
  }


  /**
   * Applies license and certificate sync results to the remote host in one file transfer; either
   * argument may be null to skip that kind. Deletions are queued only from licenseSync.toRemove,
   * and only added or updated licenses set mustRestart, so a certificate-only change never prompts
   * for a restart.
   */
  public void sync(LicenseSync<LicenseInfo> licenseSync, LicenseSync<CertificateInfo> certSync)
    throws Exception
  {
    // A single message collects every delete and file write so they travel to the host in one
    // transfer.
    FileTransferMessage message = new FileTransferMessage(session.getFileSpace());

    List<IFileInfo> allAdds = new ArrayList<>();
    List<IFileInfo> allUpdates = new ArrayList<>();
    List<IFileInfo> allRemoves = new ArrayList<>();
    List<LicenseInfo> fipsLicenses = new ArrayList<>();

    // mustRestart tracks whether any license file is written, and anyUpdates tracks whether the
    // message has any content at all; the two choose which dialog follows.
    boolean mustRestart = false;
    boolean anyUpdates = false;
    if (licenseSync != null)
    {
      int count = licenseSync.toRemove.size();
      allRemoves.addAll(licenseSync.toRemove);
      for (int i = 0; i < count; i++)
      {
        IFileInfo remove = licenseSync.toRemove.get(i);
        message.addDelete(remove.getFile().getFilePath());
        anyUpdates = true;
      }

      count = licenseSync.toAdd.size();
      allAdds.addAll(licenseSync.toAdd);
      for (int i = 0; i < count; i++)
      {
        IFileInfo add = licenseSync.toAdd.get(i);
        // FIPS-enabled licenses are gathered so that the host's FIPS readiness is checked before
        // anything is transferred.
        if (hasFipsFeature(add))
        {
          fipsLicenses.add((LicenseInfo) add);
        }
        PortalLicenseUtil.addFile(message, add);
        mustRestart = true;
        anyUpdates = true;
      }

      count = licenseSync.toUpdate.size();
      allUpdates.addAll(licenseSync.toUpdate);
      for (int i = 0; i < count; i++)
      {
        IFileInfo update = licenseSync.toUpdate.get(i);
        if (hasFipsFeature(update))
        {
          fipsLicenses.add((LicenseInfo) update);
        }
        PortalLicenseUtil.addFile(message, update);
        mustRestart = true;
        anyUpdates = true;
      }
    }

    // For certificates only additions and updates are added to the message.
    if (certSync != null)
    {
      int count = certSync.toAdd.size();
      allAdds.addAll(certSync.toAdd);
      for (int i = 0; i < count; i++)
      {
        IFileInfo add = certSync.toAdd.get(i);
        PortalLicenseUtil.addFile(message, add);
        anyUpdates = true;
      }

      count = certSync.toUpdate.size();
      allUpdates.addAll(certSync.toUpdate);
      for (int i = 0; i < count; i++)
      {
        IFileInfo update = certSync.toUpdate.get(i);
        PortalLicenseUtil.addFile(message, update);
        anyUpdates = true;
      }
    }

    // Filled by isHostFipsReady through the errors::add callback and then listed in the error
    // pane.
    List<HostNotFipsReadyItem> errors = new ArrayList<>();
    // With nothing to add, update or remove, the user only sees an "already current" message and
    // nothing is sent.
    if (!anyUpdates)
    {
      BDialog.message(this, getLexicon().getText("LicenseManager.sync.currentTitle"),
                            getLexicon().getText("LicenseManager.sync.currentMessage"));
    }
    else if (!fipsLicenses.isEmpty() && !FipsOptionsHelper.getInstance().isHostFipsReady(session, errors::add))
    {
      // FIPS licenses on a host that is not FIPS-ready abort the whole sync, including any
      // certificates and non-FIPS licenses in the same message.
      BDialog.error(this, getLexicon().getText("LicenseManager.sync.fipsNotReady.title"),
                          buildFipsPane(fipsLicenses, errors));
    }
    else
    {
      // The transfer runs before any dialog, so files are already on the host when the restart or
      // reboot question appears.
      DaemonFileUtil.transfer(session, message, null, this);

      String msg = getLexicon().getText("LicenseManager.sync.successMessage");
      BWidget content;
      // A restart prompt appears only when a license file changed and at least one app on the host
      // is running; otherwise the host is just told to reload licenses.
      if (mustRestart && areAppsRunning())
      {
        String footer;
        // Hosts that allow a station restart are offered a restart; the rest are offered a reboot,
        // and the footer text matches that choice.
        if (session.getHostProperties().getAllowStationRestart())
          footer = getLexicon().getText("LicenseManager.sync.promptRestart");
        else
          footer = getLexicon().getText("LicenseManager.sync.promptReboot");
        content = UiUtil.buildUpdateDescription(msg, footer,
                                                allAdds.toArray(new IFileInfo[allAdds.size()]),
                                                allUpdates.toArray(new IFileInfo[allUpdates.size()]),
                                                allRemoves.toArray(new IFileInfo[allRemoves.size()]));

        // Answering No leaves the files in place and sends no reload or restart request.
        if (BDialog.YES == BDialog.confirm(this, getLexicon().getText("LicenseManager.sync.successTitle"), content, BDialog.YES | BDialog.NO))
        {
          // On a restart, each running app is restarted asynchronously and the daemon and platform
          // are told to reload licenses; on a reboot, the reboot request stands in for the reload.
          if (session.getHostProperties().getAllowStationRestart())
          {
            BAppSurrogate[] apps = getAppSurrogates();
            for (BAppSurrogate app : apps)
            {
              if (app.isAppRunning())
                app.restartAppAsync();
            }

            session.sendMessage(new ReloadLicenseMessage());
            BRemoteDaemonPlatform.make(session, null).requestReload();
          }
          else
          {
            session.sendRebootRequest();
          }
        }
      }
      else
      {
        // The same summary of added, updated and removed files, but without a restart footer.
        content = UiUtil.buildUpdateDescription(msg,
                                                allAdds.toArray(new IFileInfo[allAdds.size()]),
                                                allUpdates.toArray(new IFileInfo[allUpdates.size()]),
                                                allRemoves.toArray(new IFileInfo[allRemoves.size()]));

        BDialog.message(this, getLexicon().getText("LicenseManager.sync.successTitle"), content);

        session.sendMessage(new ReloadLicenseMessage());
        BRemoteDaemonPlatform.make(session, null).requestReload();
      }

      // Both lists and the brand label are reloaded from the host after any completed transfer, so
      // the view shows what is now installed.
      certs.loadValue(session, this);
      licenses.loadValue(session, this);
      brandLabel.setText(licenses.getBrandId() == null ? "" : licenses.getBrandId());
    }
  }

  /**
   * True only for a LicenseInfo whose vendor license has a "fips140-2" feature; certificates and
   * other file kinds never count.
   */
  private boolean hasFipsFeature(IFileInfo fileInfo)
  {
    if (fileInfo instanceof LicenseInfo)
      return ((LicenseInfo)fileInfo).vendorLicense.getFeature("fips140-2") != null;
    return false;
  }

  /**
   * For each of the FIPS-enabled licenses requested for import and for each of the {@code HostNotFipsReadyItem}s
   * found during host FIPS-ready check, build a {@link BWidget} detailing why import couldn't be completed.
   *
   * @param licenseInfos list of <b>FIPS-enabled</b> {@code LicenseInfo}s to install
   * @param notFipsReadyItems list of {@code HostNotFipsReadyItem}s presumably resulting of
   *                        {@link com.tridium.platDaemon.ui.FipsOptionsHelper#isHostFipsReady} call
   * @return {@link BWidget} instance
   */
  private BWidget buildFipsPane(List<LicenseInfo> licenseInfos,
                                List<HostNotFipsReadyItem> notFipsReadyItems)
  {
    // Lays out a details paragraph, the names of the blocked license files, then each readiness
    // problem's own widget, with small vertical gaps between sections.
    BIndentPane indentPane = new BIndentPane();

    indentPane.add(getLexicon().getText("LicenseManager.sync.fipsNotReady.details"));
    indentPane.add(new BBox(0, 3));

    indentPane.add(getLexicon().getText("LicenseManager.sync.fipsNotReady.licenses"));
    indentPane.indent();
    // Installed file names are listed, so the user sees which license files would have been
    // written.
    for (LicenseInfo licenseInfo : licenseInfos)
      indentPane.add(licenseInfo.getInstalledFileName());
    indentPane.unindent();
    indentPane.add(new BBox(0, 3));

    indentPane.add(getLexicon().getText("LicenseManager.sync.fipsNotReady.items"));
    indentPane.indent();
    for (HostNotFipsReadyItem notFipsReadyItem : notFipsReadyItems)
      indentPane.add(notFipsReadyItem.getDescriptionWidget());

    return new BBorderPane(indentPane, 5, 5, 5, 5);
  }

  /**
   * Writes the selected licenses into a license archive file chosen on the local file system.
   */
  private class ExportLicenseCommand
    extends AsyncCommand
  {
    public ExportLicenseCommand(BList list)
    {
      super(list, TYPE.getModule(), "LicenseManager.exportLicense");
    }

    @Override
    public void doInvokeAsync()
    {
      try
      {
        // The chooser starts at the local system home and offers "licenses.lar" as the default
        // name.
        BIFile currentSelection = BFileSystem.INSTANCE.getSysHome();
        FilePath path = BFileChooserDialog.chooseFilePath(
          getOwner(),
          BImage.make(getLexicon().getText("LicenseManager.exportLicenseDialog.icon")),
          getLexicon().getText("LicenseManager.exportLicenseDialog.title"),
          getLexicon().getText("LicenseManager.exportLicenseDialog.message", new Object[]{getDaemonSession().getRemoteAddressString()}),
          currentSelection,
          BLicenseList.larFilter,
          BLicenseList.larPathFilter,
          new LicenseListModel(),
          "licenses.lar");

        if (path != null)
        {
          // The found or created file is cast to BLicenseArchiveFile, so the chosen path must
          // resolve to that file type.
          BLicenseArchiveFile dest = (BLicenseArchiveFile)BFileSystem.INSTANCE.findFile(path);
          if (dest == null)
            dest = (BLicenseArchiveFile)BFileSystem.INSTANCE.makeFile(path);
          else
          {
            // An existing file is replaced only after confirmation; answering No returns without
            // writing.
            if (BDialog.NO ==
                  BDialog.confirm(getOwner(),
                                  getLexicon().getText("LicenseManager.replaceFileDialog.title"),
                                  getLexicon().getText("LicenseManager.replaceFileDialog.message", new Object[]{path.getName()})))
            {
              return;
            }
          }
          // Selected row indexes are mapped to their vendor licenses, in selection order, and
          // written together into the archive.
          int[] sel = licenses.getSelection().getItems();
          VendorLicense[] lics = new VendorLicense[sel.length];
          for (int i = 0; i < sel.length; i++)
            lics[i] = licenses.getLicenseInfo(sel[i]).vendorLicense;
          dest.writeLicenses(lics);
          BDialog.message(getOwner(),
                          getLexicon().getText("LicenseManager.fileWrittenDialog.title"),
                          getLexicon().getText("LicenseManager.fileWrittenDialog.message", new Object[]{path.getName()}));
        }
      }
      catch (Throwable t)
      {
        // Any failure, including a failed cast or write, is reported through CommandUtil instead
        // of escaping the async command.
        CommandUtil.error(this, t);
      }
    }
  }

  /**
   * Opens a dialog of import choices (file, local database, online portal or license request) and
   * runs the import of the chosen one.
   */
  private class ImportLicenseCommand
    extends AsyncCommand
  {
    public ImportLicenseCommand(BList list)
    {
      super(list, TYPE.getModule(), "LicenseManager.importLicense");
      // Starts disabled; the binding with the always policy enables it once setBoundCommandEnabled
      // sees a loaded session.
      setEnabled(false);
    }

    /**
     * Lets the user pick license files, keeps those the license list's validator accepts, extracts
     * licenses matching this host and brand, and syncs them against the installed set.
     */
    private void importFile()
      throws Exception
    {
      BIFile currentSelection = BFileSystem.INSTANCE.getSysHome();
      BIFile[] licenseFiles = BFileChooserDialog.chooseFiles(
        getOwner(),
        BImage.make(getLexicon().getText("LicenseManager.importFileDialog.icon")),
        getLexicon().getText("LicenseManager.importFileDialog.title"),
        getLexicon().getText("LicenseManager.importFileDialog.message", new Object[]{getDaemonSession().getRemoteAddressString()}),
        currentSelection,
        BLicenseList.importFilter,
        BLicenseList.importFilter,
        new LicenseListModel());

      // Cancelling the chooser or picking nothing skips the import without a message.
      if (licenseFiles.length > 0)
      {
        List<LicenseInfo> toInstall = new ArrayList<>();
        for (BIFile licenseFile : licenseFiles)
        {
          if (licenses.getValidator().accept(licenseFile))
          {
            // One file may yield several licenses, so every LicenseInfo returned for this host and
            // brand is added.
            Collections.addAll(toInstall, PortalLicenseUtil.getLicenseInfo(licenseFile, getHostId(), getBrandId()));
          }
        }

        // When no chosen file yields a license, nothing is synced and no dialog appears.
        if (toInstall.size() > 0)
        {
          LicenseInfo[] installedLicenses = licenses.getLicenses();
          LicenseSync<LicenseInfo> sync =
            PortalLicenseUtil.syncLicenses(getHostId(), installedLicenses, toInstall.toArray(new LicenseInfo[toInstall.size()]));
          sync(sync, null);
        }
      }
    }

    /**
     * Syncs licenses fetched from the portal and certificates for every vendor involved, then
     * opens the license request tool when nothing changed and no active license is installed.
     */
    public void getOnline(List<LicenseInfo> portalLicenseList)
      throws Exception
    {
      LicenseInfo[] installedLicenses = licenses.getLicenses();
      CertificateInfo[] installedCerts = certs.getCertificates();
      // Vendors from installed licenses, installed certificates and portal licenses are gathered
      // without duplicates, so each vendor's certificates are asked for once.
      HashSet<String> vendorSet = new HashSet<>();
      for (LicenseInfo installedLicense : installedLicenses)
      {
        vendorSet.add(installedLicense.vendorLicense.getVendor());
      }
      for (CertificateInfo installedCert : installedCerts)
      {
        vendorSet.add(installedCert.vendorCertificate.getVendor());
      }

      LicenseInfo[] portalLicenses = portalLicenseList.toArray(new LicenseInfo[portalLicenseList.size()]);
      // Starts true so that a failed license sync still leads to a license request.
      boolean mustRequest = true;
      LicenseSync<LicenseInfo> licenseSync = null;
      LicenseSync<CertificateInfo> certSync = null;

      // A failure here leaves licenseSync null and mustRequest true, and the certificate step
      // still runs.
      try
      {
        licenseSync = PortalLicenseUtil.syncLicenses(getHostId(), installedLicenses, portalLicenses);
        for (LicenseInfo portalLicense : portalLicenses)
        {
          vendorSet.add(portalLicense.vendorLicense.getVendor());
        }
        // A request is needed only when the portal brings no change and, at the current time, the
        // host has zero active licenses.
        mustRequest = licenseSync.unchanged() && LicenseInfo.countActiveLicenses(installedLicenses, BAbsTime.now()) == 0;
      }
      catch (Exception ignored)
      {
      }

      // A failure to fetch or sync certificates is printed and leaves certSync null, without
      // blocking the license sync.
      try
      {
        String[] vendors = new String[vendorSet.size()];
        vendorSet.toArray(vendors);
        CertificateInfo[] portalCerts = CertificateInfo.make(PortalLicenseUtil.getCertificates(vendors));
        certSync = PortalLicenseUtil.syncCertificates(installedCerts, portalCerts);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // sync runs if either step produced a result; a null side is skipped inside sync.
      if (licenseSync != null || certSync != null)
      {
        sync(licenseSync, certSync);
      }

      // nothing changed and no active license installed: request a new license
      if (mustRequest)
      {
        // Runs after sync, so any portal changes are already installed before the request tool
        // opens.
        BRequestLicenseTool.requestLicense(getWbShell(), getHostId());
      }
    }

    /**
     * Opens the request flow through UiUtil for this host, used when the portal API is available
     * but online requests are turned off.
     */
    public void requestLicense()
      throws Exception
    {
      UiUtil.requestLicense(getOwner().getShell(), getHostId());
    }

    /**
     * Builds the choice dialog from what is available now: the file option is always present and
     * preselected, and the other options depend on the local database and the portal.
     */
    public void doInvokeAsync()
    {
      try
      {
        BGridPane grid = new BGridPane(1);
        // The group holds each option's toggle command, so only one radio button can be checked.
        ToggleCommandGroup<ToggleCommand> grp = new ToggleCommandGroup<>();

        grid.add(null, makeButton(grp, getLexicon().getText("LicenseManager.importType.file"), true,
                                  this::importFile));

        // The database sync is computed before the dialog opens, so its option can be disabled
        // when it would change nothing and its lambda reuses the same result.
        LicenseInfo[] installedLicenses = licenses.getLicenses();
        LicenseInfo[] dbLicenses = getDatabaseLicenses();
        final LicenseSync<LicenseInfo> dbSync = PortalLicenseUtil.syncLicenses(getHostId(),
          installedLicenses, dbLicenses);
        BRadioButton useDb = makeButton(grp, getLexicon().getText("LicenseManager.importType.localDb"), false,
                                        () -> BLicenseManager.this.sync(dbSync, null));
        grid.add(null, useDb);
        // A database that would add, update or remove nothing leaves its option visible but
        // disabled.
        if (dbSync.unchanged())
        {
          useDb.setEnabled(false);
        }

        try
        {
          // Portal options appear only when the API is available; when it is not, no portal or
          // request option is added.
          if (PortalLicenseUtil.isApiAvailable())
          {
            if (PortalLicenseUtil.requestLicensesOnline())
            {
              // Existing portal license models are looked up by host, brand and NRE version; each
              // model becomes its own option.
              List<LicenseModel> licenseModels = PortalLicenseUtil.getExistingLicenses(getHostId(), licenses.getBrandId(), getNreVersion());
              // With no existing models, one generic online option calls getOnline with an empty
              // list, which syncs certificates and requests a license when none is active.
              if (licenseModels.size() == 0)
              {
                grid.add(null, makeButton(grp, getLexicon().getText("LicenseManager.importType.getOnline"), false, () -> getOnline(Collections.emptyList())));
              }
              else
              {
                for (LicenseModel model : licenseModels)
                {
                  // A model with a description shows it in the option label; otherwise the generic
                  // online text is used, so several models can share the same label.
                  if (model.hasDescription())
                    grid.add(null, makeButton(grp, getLexicon().getText("LicenseManager.importType.getModelOnline", new Object[]{model.toString(getCurrentContext())}), false, () -> getOnline(model.getLicenseInfos())));
                  else
                    grid.add(null, makeButton(grp, getLexicon().getText("LicenseManager.importType.getOnline"), false, () -> getOnline(model.getLicenseInfos())));
                }
              }
            }
            else
            {
              // Uses the static lex here rather than getLexicon, as the other labels do.
              BRadioButton requestLicense = makeButton(grp, lex.getText("LicenseManager.importType.requestLicense"),
                                                       false, this::requestLicense);
              grid.add(null, requestLicense);
            }
          }
        }
        catch (Exception e)
        {
          // A portal error is logged and replaced by a generic online option with an empty list,
          // so the dialog still opens.
          Logger.getLogger("platDaemon").log(Level.SEVERE, "Error getting license updates online", e);
          grid.add(null, makeButton(grp, getLexicon().getText("LicenseManager.importType.getOnline"), false, () -> getOnline(Collections.emptyList())));
        }

        // The checked option's import runs only when the dialog returns 1; any other result closes
        // it without importing.
        if (1 == BDialog.open(getOwner(),
                              getLexicon().getText("LicenseManager.importType.dlgTitle"),
                              new BBorderPane(grid, 10, 10, 10, 10), BDialog.OK_CANCEL))
        {
          ((ImportLicenseButtonCommand)grp.getSelected()).importLicense();
        }
      }
      catch (Throwable t)
      {
        CommandUtil.error(this, t);
      }
    }
  }

  /**
   * Lets the user pick certificate files and installs those that differ from the installed
   * certificates.
   */
  private class AddCertCommand
    extends AsyncCommand
  {
    public AddCertCommand(BList list)
    {
      super(list, TYPE.getModule(), "LicenseManager.addCert");
    }

    @Override
    public void doInvokeAsync()
    {
      try
      {
        // The chooser opens in the host-type-specific certificates directory if it exists locally,
        // else at the system home.
        BIFile currentSelection =
          BFileSystem.INSTANCE.findFile(SystemFilePaths.getCertificatesDirPath(getDaemonPlatform().getIsNiagara4()));
        if (currentSelection == null)
        {
          currentSelection = BFileSystem.INSTANCE.getSysHome();
        }
        BIFile[] certfiles = BFileChooserDialog.chooseFiles(
          getOwner(),
          BImage.make(getLexicon().getText("LicenseManager.addCertDialog.icon")),
          getLexicon().getText("LicenseManager.addCertDialog.title"),
          getLexicon().getText("LicenseManager.addCertDialog.message", new Object[]{getDaemonSession().getRemoteAddressString()}),
          currentSelection,
          BCertList.filter,
          BCertList.filter);

        if (certfiles.length > 0)
        {
          try
          {
            // A CertificateInfo is built for every chosen file with no filtering beyond the
            // chooser's filter.
            List<CertificateInfo> toInstall = new ArrayList<>();
            for (BIFile certfile : certfiles)
            {
              toInstall.add(new CertificateInfo(certfile));
            }

            CertificateInfo[] installedCerts = certs.getCertificates();
            // Syncing against installed certificates keeps identical certificates from being sent
            // again; sync then shows "already current" when nothing differs.
            LicenseSync<CertificateInfo> sync = PortalLicenseUtil.syncCertificates(installedCerts, toInstall.toArray(new CertificateInfo[toInstall.size()]));
            sync(null, sync);
          }
          catch (Exception e)
          {
            // Any failure is wrapped in a localized "add certificate" error, which the outer catch
            // reports through CommandUtil.
            throw new LocalizableRuntimeException("platDaemon", "LicenseManager.addCertException", e);
          }
        }
      }
      catch (Throwable t)
      {
        CommandUtil.error(this, t);
      }
    }
  }

  /**
   * Null until doLoadSession runs; while null, setBoundCommandEnabled disables bound commands.
   */
  private BDaemonSession session = null;

  /**
   * Static lexicon, so the static LicenseListModel can look up its column header without a view
   * instance.
   */
  public static final Lexicon lex = Lexicon.make("platDaemon");

  /** Certificate authorities. */
  private BCertList certs;

  /** Licenses. */
  private BLicenseList licenses;

  /**
   * Value labels of the host summary, written by doLoadSession, with the brand label also
   * refreshed after each sync.
   */
  private BLabel hostNameLabel;
  private BLabel hostIDLabel;
  private BLabel brandLabel;
  /**
   * Kept so command enable states can be recomputed once the session and list contents change.
   */
  private CommandBindings.ListSelection licensesSelection;
  private CommandBindings.ListSelection certsSelection;

  /**
   * Customized fileListModel to include column that shows hostId.
   */
  public static class LicenseListModel
    extends BFileChooserListView.ListModel
  {
    /**
     * Two columns: the file name, then the host id read from license files.
     */
    public int getColumnCount()
    {
      return 2;
    }

    /**
     * Column headers come from the bajaui file chooser name text and this module's host id label;
     * any other index yields an empty string.
     */
    public String getColumnName(int col)
    {
      switch (col)
      {
        case 0:
          return UiLexicon.bajaui().getText("fileChooser.name");
        case 1:
          return lex.getText("LicenseManager.hostIDLabel");
      }
      return "";
    }

    /**
     * Column 0 defers to the base model; column 1 returns the host id of a license file, and any
     * other column yields null.
     */
    public Object getValueAt(int row, int col)
    {
      // Assumes each row entry of the inherited kids array is a BIFile.
      BIFile file = (BIFile)kids[row];

      switch (col)
      {
        case 0:
          return super.getValueAt(row, col);

        case 1:
          try
          {
            // Only files with extension "license" are read, so archives, folders and other files
            // show an empty host id.
            if ((file.getExtension() == null) || !file.getExtension().equals("license"))
              return "";

            // Parses the whole file as XML for each cell request and returns the root element's
            // hostId value, or "" when it is absent.
            XElem licenseElem = XParser.make(file.getInputStream()).parse(true);
            return licenseElem.get("hostId", "");
          }
          catch (Exception e)
          {
            // A read or parse error shows as an empty cell instead of breaking the chooser.
            return "";
          }
      }
      return null;
    }
  }
}
