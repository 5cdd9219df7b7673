// Stand-in for the host framework: the file space of a remote station, read over its file channel.
package com.tridium.fox.sys.file;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import javax.baja.file.BAbstractFile;
import javax.baja.file.BFileSpace;
import javax.baja.file.BIDirectory;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;

/**
 * Reads a remote station's files over its file channel. In this stub, making a directory or file
 * and deleting always throw, and setting a file's modified time always returns false. The
 * framework's fox file space, by contrast, can create and delete files on the remote station.
 */
public class BFoxFileSpace extends BFileSpace implements com.tridium.fox.sys.BIFoxProxySpace
{
  public BFoxFileSpace(BFileChannel channel) { this.channel = channel; }

  public BIFile findFile(FilePath path) throws IOException
  {
    String[] r = send("find", path.getBody());
    return r.length == 0 ? null : new RemoteFile(path, r[0].equals("dir"), BAbsTime.make(Long.parseLong(r[1])));
  }

  public BIFile makeDir(FilePath path, Context cx) throws IOException { throw new IOException("The remote file space is read only"); }
  public BIFile makeFile(FilePath path, Context cx) throws IOException { throw new IOException("The remote file space is read only"); }
  public void delete(FilePath path) throws IOException { throw new IOException("The remote file space is read only"); }

  private String[] send(String op, String path) throws IOException
  {
    try { return channel.send(op, path); }
    catch (IOException e) { throw e; }
    catch (Exception e) { throw new IOException(e.getMessage(), e); }
  }

  private final class RemoteFile extends BAbstractFile implements BIDirectory
  {
    RemoteFile(FilePath path, boolean dir, BAbsTime modified) { this.path = path; this.dir = dir; this.modified = modified; }

    public FilePath getFilePath() { return path; }
    public boolean isDirectory() { return dir; }
    public BAbsTime getLastModified() { return modified; }
    public boolean setLastModified(BAbsTime t) { return false; }
    public InputStream getInputStream() throws IOException { return new ByteArrayInputStream(Base64.getDecoder().decode(send("read", path.getBody())[0])); }

    public BIFile[] listFiles()
    {
      try
      {
        String[] kids = send("list", path.getBody());
        BIFile[] r = new BIFile[kids.length];
        for (int i = 0; i < r.length; ++i) r[i] = findFile(new FilePath(kids[i]));
        return r;
      }
      catch (IOException e) { throw new IllegalStateException(e.getMessage(), e); }
    }

    private final FilePath path;
    private final boolean dir;
    private final BAbsTime modified;
  }

  private final BFileChannel channel;
}
