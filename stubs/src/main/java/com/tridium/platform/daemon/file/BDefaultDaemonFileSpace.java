// Stand-in for the host framework: the files of a daemon session, read through the session ("file?path=").
package com.tridium.platform.daemon.file;

import java.io.IOException;
import java.io.InputStream;

import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BObject;

import com.tridium.net.HttpUtil;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.LocalSessionUtil;
import com.tridium.platform.daemon.message.GetFileMessage;

public class BDefaultDaemonFileSpace extends BDaemonFileSpace implements BINavNode
{
  public BDefaultDaemonFileSpace() {}
  public BDefaultDaemonFileSpace(BDaemonSession session) { this.session = session; }

  public BDaemonSession getSession() { return session != null ? session : LocalSessionUtil.getLocalSession(); }

  public String getNavName() { return "file"; }
  public BOrd getNavOrd() { return BOrd.make(getSession().getNavOrd(), BOrd.make("file:")); }

  /** The daemon uri of a path: "/niagara/" for the install home ("!"), "/user/" for the user home ("~"). */
  public String filePathToUri(FilePath p)
  {
    String b = p.getBody();
    if (b.startsWith("!")) return "/niagara/" + HttpUtil.encodeUrl(b.substring(1)).replace("%2F", "/");
    if (b.startsWith("~")) return "/user/" + HttpUtil.encodeUrl(b.substring(1)).replace("%2F", "/");
    return HttpUtil.encodeUrl(b).replace("%2F", "/");
  }

  public BIFile findFile(FilePath path) { return new javax.baja.file.BDataFile(store(path)); }

  private javax.baja.file.BIFileStore store(FilePath path)
  {
    return new javax.baja.file.BIFileStore()
    {
      public FilePath getFilePath() { return path; }
      public InputStream getInputStream() throws IOException
      {
        InputStream in = getSession().getInputStream(new GetFileMessage(path, BDefaultDaemonFileSpace.this));
        if (in == null) throw new IOException("No file " + path);
        return in;
      }
      public java.io.OutputStream getOutputStream() throws IOException { throw new IOException(path + " is read only"); }
    };
  }

  /** The file at the path as its directory on the daemon lists it ("name size bytes"), or null. */
  public BIFile findListedFile(FilePath path) throws Exception
  {
    FilePath dir = path.getParent() == null ? new FilePath("!") : path.getParent();
    javax.baja.xml.XElem list = javax.baja.xml.XParser.make(getSession().getInputStream(
      new com.tridium.platform.daemon.message.GetDirectoryMessage(dir, false, false, true, this))).parse();
    for (javax.baja.xml.XElem e : list.elems("entry"))
      if (e.get("name").equals(path.getName()))
      {
        String line = path.getBody() + " " + e.get("size") + " bytes";
        return new javax.baja.file.BDataFile(store(path)) { public String toString() { return line; } };
      }
    return null;
  }

  private BDaemonSession session;
}
