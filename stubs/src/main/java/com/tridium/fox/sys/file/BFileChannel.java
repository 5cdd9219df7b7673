// Stand-in for the host framework: the "file" channel of a fox connection: the remote station's files (the
// server half reads this machine's file system).
package com.tridium.fox.sys.file;

import com.tridium.fox.sys.BFoxChannel;
import java.util.Base64;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIDirectory;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFileChannel extends BFoxChannel
{
  public String getChannelName() { return "file"; }

  /** "find" path → [dir|file, lastModified millis] or none; "list" path → child paths; "read" path → base64 content. */
  public String[] serve(String client, String op, String[] args) throws Exception
  {
    BIFile f = BFileSystem.INSTANCE.findFile(new FilePath(args[0]));
    if (op.equals("find"))
      return f == null ? new String[0] : new String[] { f.isDirectory() ? "dir" : "file", String.valueOf(f.getLastModified().getMillis()) };
    if (f == null) throw new java.io.IOException("No file " + args[0]);
    if (op.equals("read")) return new String[] { Base64.getEncoder().encodeToString(f.read()) };
    if (op.equals("list"))
    {
      BIFile[] kids = ((BIDirectory)f).listFiles();
      String[] r = new String[kids.length];
      for (int i = 0; i < r.length; ++i) r[i] = kids[i].getFilePath().getBody();
      return r;
    }
    return super.serve(client, op, args);
  }

  String[] send(String op, String path) throws Exception { return call(op, path); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileChannel.class);
}
