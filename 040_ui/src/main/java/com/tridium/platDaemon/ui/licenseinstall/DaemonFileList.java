package com.tridium.platDaemon.ui.licenseinstall;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import com.tridium.platform.SystemFilePaths;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.message.GetDirectoryMessage;
import com.tridium.platform.license.IFileInfo;
import com.tridium.platform.license.LicenseInfo;
import com.tridium.sys.license.dom.VendorLicense;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.ui.BDialog;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.list.BList;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * The files of one extension in a folder of a daemon's host (the licence and certificate lists read them), the
 * licences installed on the host (the licence list and the commissioning wizard's licence step read them), and the
 * view command of the licence and certificate lists.
 */
public final class DaemonFileList
{
  private DaemonFileList() {}

  static List<BIFile> list(BDaemonSession session, FilePath dir, String extension)
    throws Exception
  {
    List<BIFile> files = new ArrayList<>();
    XElem d;
    try { d = XParser.make(session.getInputStream(new GetDirectoryMessage(dir, false, false, true, session.getFileSpace()))).parse(); }
    catch (Exception e) { return files; }  // no such folder: none
    for (XElem e : d.elems("entry"))
      if (!e.getb("dir", false) && e.get("name").endsWith("." + extension))
        files.add(session.getFileSpace().findFile(dir.merge(e.get("name"))));
    return files;
  }

  /** Adds the licences installed on the host to the list, one for each licence file. */
  public static void readLicenses(BDaemonSession session, List<LicenseInfo> into)
    throws Exception
  {
    for (BIFile f : list(session, SystemFilePaths.getLicensesDirPath(session.getHostProperties().isNiagara4()), "license"))
      try (InputStream in = f.getInputStream()) { into.add(new LicenseInfo(VendorLicense.read(in), f)); }
  }

  /** The command (lexicon key of module platDaemon) that shows the text of the file of the list's selected item. */
  static Command viewCommand(BList list, String key, IntFunction<IFileInfo> item)
  {
    return new Command(list, "platDaemon", key)
    {
      public CommandArtifact doInvoke() throws Exception
      {
        IFileInfo i = item.apply(list.getSelection().getItem());
        BDialog.message(list, i.getFile().getFileName(), new String(i.getBytes(), "UTF-8"));
        return null;
      }
    };
  }
}
