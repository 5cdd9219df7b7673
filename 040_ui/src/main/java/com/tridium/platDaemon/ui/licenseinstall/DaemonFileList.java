package com.tridium.platDaemon.ui.licenseinstall;

import java.util.ArrayList;
import java.util.List;

import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.message.GetDirectoryMessage;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * The files of one extension in a folder of a daemon's host (the licence and certificate lists read them).
 */
final class DaemonFileList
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
}
