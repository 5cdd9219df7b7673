/*
 * Reads the certificate files from the host's certificate folder over a daemon session and shows
 * one item per file, labelled with its file name and vendor. The certificates array and the list
 * items share indexes, and the view and delete commands use those indexes to map a selected row to
 * its file. Deleting sends all selected files in one transfer, then calls loadValue again with the
 * stored session and manager.
 */
package com.tridium.platDaemon.ui.licenseinstall;

import java.util.ArrayList;
import java.util.List;

import com.tridium.platform.SystemFilePaths;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.license.CertificateInfo;
import com.tridium.platform.daemon.DaemonFileUtil;
import com.tridium.platform.daemon.message.FileTransferMessage;
import javax.baja.file.BIFile;
import javax.baja.file.IFileFilter;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.list.BList;
import javax.baja.util.Lexicon;

/**
 * BCertList lists the vendor certificates installed on a daemon's host; its commands view and delete the selected ones.
 */
public class BCertList
  extends BList
{
  /**
   * Lets directories through, as well as files whose extension is certificate.
   */
  public static final IFileFilter filter = f -> f.isDirectory() || "certificate".equals(f.getExtension());

  public BCertList() {}

  /** Reads the certificate files of the host. */
  public void loadValue(BDaemonSession session, BLicenseManager manager)
  {
    this.manager = manager;
    this.session = session;
    List<CertificateInfo> l = new ArrayList<>();
    try
    {
      // The folder path depends on whether the host runs Niagara 4; a folder that cannot be listed
      // yields no files rather than an error.
      for (BIFile f : DaemonFileList.list(session, SystemFilePaths.getCertificatesDirPath(session.getHostProperties().isNiagara4()), "certificate"))
        l.add(new CertificateInfo(f));
    }
    catch (Exception e) { BDialog.error(this, lex.getText("LicenseManager.certList.header") + ": " + e); }
    // Built after the catch, so a read failure still leaves the list showing the certificates read
    // before it.
    certificates = l.toArray(new CertificateInfo[0]);
    removeAllItems();
    for (CertificateInfo c : certificates) addItem(c.getFile().getFileName() + " (" + c.vendorCertificate.getVendor() + ")");
  }

  public CertificateInfo[] getCertificates() { return certificates.clone(); }

  public Command getViewCommand() { return viewCommand; }
  public Command getDeleteCommand() { return deleteCommand; }

  /**
   * The lambda reads the certificates field when invoked, so it sees the array replaced by a later
   * load.
   */
  private final Command viewCommand = DaemonFileList.viewCommand(this, "LicenseManager.viewCert", i -> this.certificates[i]);

  private final Command deleteCommand = new Command(this, lex, "LicenseManager.deleteCert")
  {
    public CommandArtifact doInvoke() throws Exception
    {
      int[] sel = getSelection().getItems();
      if (BDialog.YES != BDialog.confirm(BCertList.this, getLabel(), lex.getText("LicenseManager.deleteCert.confirm", new Object[] { sel.length })))
        return null;
      FileTransferMessage message = new FileTransferMessage(session.getFileSpace());
      // Every selected file goes into the same message, which is handed to a single transfer call.
      for (int i : sel) message.addDelete(certificates[i].getFile().getFilePath());
      DaemonFileUtil.transfer(session, message, null, BCertList.this);
      loadValue(session, manager);
      return null;
    }
  };

  private BLicenseManager manager;
  private BDaemonSession session;
  private CertificateInfo[] certificates = new CertificateInfo[0];
  private static final Lexicon lex = Lexicon.make("platDaemon");
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCertList.class);
}
