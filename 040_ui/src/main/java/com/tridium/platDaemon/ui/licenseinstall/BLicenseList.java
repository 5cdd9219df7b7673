/*
 * Reads the licence files of the host through DaemonFileList and shows one item per licence,
 * labelled with its file name and vendor licence. The licenses array matches the list items by
 * index, and the brand id kept is that of the first licence read. Deleting is handed to the
 * licence manager as a sync whose remove set holds the selected licences.
 */
package com.tridium.platDaemon.ui.licenseinstall;

import java.util.ArrayList;
import java.util.List;

import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.license.LicenseInfo;
import com.tridium.platform.license.LicenseSync;
import javax.baja.file.IFileFilter;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.list.BList;
import javax.baja.util.Lexicon;

/**
 * BLicenseList lists the licences installed on a daemon's host; its commands view and delete the selected ones.
 */
public class BLicenseList
  extends BList
{
  /**
   * larFilter passes directories and .lar files, larPathFilter passes only .lar files, and
   * importFilter passes directories plus .license and .lar files.
   */
  public static final IFileFilter larFilter = f -> f.isDirectory() || "lar".equals(f.getExtension());
  public static final IFileFilter larPathFilter = f -> "lar".equals(f.getExtension());
  public static final IFileFilter importFilter = f -> f.isDirectory() || "license".equals(f.getExtension()) || "lar".equals(f.getExtension());

  public BLicenseList() {}

  /** Reads the licence files of the host. */
  public void loadValue(BDaemonSession session, BLicenseManager manager)
  {
    this.manager = manager;
    List<LicenseInfo> l = new ArrayList<>();
    // On failure an error dialog shows, and the list keeps the licences read before the failure.
    try { DaemonFileList.readLicenses(session, l); }
    catch (Exception e) { BDialog.error(this, lex.getText("LicenseManager.licenseList.header") + ": " + e); }
    licenses = l.toArray(new LicenseInfo[0]);
    // Cleared on each load so the brand id never outlives the licences it came from; it stays null
    // when there are none.
    brandId = null;
    removeAllItems();
    for (LicenseInfo i : licenses)
    {
      addItem(i.getFile().getFileName() + " (" + i.vendorLicense + ")");
      if (brandId == null) brandId = i.vendorLicense.getBrandId();
    }
  }

  public String getBrandId() { return brandId; }
  public LicenseInfo getLicenseInfo(int index) { return licenses[index]; }
  public LicenseInfo[] getLicenses() { return licenses.clone(); }

  /** Accepts the files a licence can be imported from. */
  public IFileFilter getValidator() { return importFilter; }

  public Command getViewCommand() { return viewCommand; }
  public Command getDeleteCommand() { return deleteCommand; }

  private final Command viewCommand = DaemonFileList.viewCommand(this, "LicenseManager.viewLicense", i -> this.licenses[i]);

  private final Command deleteCommand = new Command(this, lex, "LicenseManager.deleteLicense")
  {
    public CommandArtifact doInvoke() throws Exception
    {
      LicenseSync<LicenseInfo> sync = new LicenseSync<>();
      // manager is set by loadValue, which has to run before this command; the confirm text gets
      // the count of selected items, and a No leaves the host unchanged.
      for (int i : getSelection().getItems()) sync.toRemove.add(licenses[i]);
      if (BDialog.YES == BDialog.confirm(BLicenseList.this, getLabel(), lex.getText("LicenseManager.deleteLicense.confirm", new Object[] { sync.toRemove.size() })))
        manager.sync(sync, null);
      return null;
    }
  };

  private BLicenseManager manager;
  private LicenseInfo[] licenses = new LicenseInfo[0];
  private String brandId;
  private static final Lexicon lex = Lexicon.make("platDaemon");
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLicenseList.class);
}
