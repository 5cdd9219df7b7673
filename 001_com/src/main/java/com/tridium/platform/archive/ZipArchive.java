/*
 * Builds a zip archive of chosen files and replaces an existing archive only once the new one is
 * complete. The constructor opens a stream to a sibling ".working" file and prunes surplus
 * backups. Each writeFile call adds one file as an entry. close then finishes the stream, moves
 * the current archive to a backup and renames the working file into its place. Calls must follow
 * that order, with close called once after the last writeFile. The static unzip empties a
 * destination directory and extracts an archive into it, falling back to a leftover working file.
 */
package com.tridium.platform.archive;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.baja.file.BajaFileUtil;
import javax.baja.sys.BajaRuntimeException;

public class ZipArchive implements FileArchive
{
  /**
   * Plain file name of the archive; it is also used in warning messages.
   */
  String archiveName = null;
  String archivePath = null;
  private File archiveFile = null;
  private File workingFile = null;
  private ZipOutputStream out = null;

  /**
   * Passed to the backup pruning below and to BajaFileUtil.renameToBackup in close.
   */
  int maxBackups = 1;

  public ZipArchive(String path, String name, int maxBackups)
  {
    try
    {
      this.archivePath = path;
      this.archiveName = name;
      archiveFile = new File(path, name);
      // Entries are written here, so the archive at archiveFile stays intact until close renames
      // this file over it.
      workingFile = new File(archiveFile + ".working");

      this.maxBackups = maxBackups;

      if (archiveFile.isDirectory())
        throw new IllegalArgumentException("File is directory: " + archiveFile);
      out = new ZipOutputStream(new FileOutputStream(workingFile));
      out.setMethod(ZipOutputStream.DEFLATED);

      // The base name is the text before the first '.'. A name with no '.' makes indexOf return
      // -1, and substring then throws, which is wrapped like any other constructor failure.
      String baseName = name.substring(0, name.indexOf('.'));
      File[] backups = BajaFileUtil.getBackups(new File(path), baseName);
      if (backups != null)
      {
        // If there are too many backups, delete the extra ones.
        if (backups.length != 0)
        {
          // Keeps indices 0 to maxBackups, which is maxBackups + 1 files. For example, 5 backups
          // with maxBackups 1 delete indices 4, 3 and 2.
          for (int ndx = backups.length-1; ndx > this.maxBackups; ndx--)
          {
            if (log.isLoggable(Level.FINE))
              log.fine("deleting " + backups[ndx]);
            if (!backups[ndx].delete())
              log.warning("failed to delete zip archive backup \"" + backups[ndx].getName() + "\"");
          }
        }
      }
    }
    catch(Exception e)
    {
      // Failures are printed and passed on, so the caller gets no half-built archive.
      e.printStackTrace();
      throw new BajaRuntimeException(e);
    }
  }

  public void writeFile(File f, String pathName)
  {
    try
    {
      // A missing source file only logs a warning and adds nothing; a directory is rejected with
      // an exception.
      if (!f.exists())
      {
        log.warning(f + " does not exist!");
        return;
      }
      if (f.isDirectory())
        throw new IllegalArgumentException("File is directory: " + f);

      // Entry names use '/' separators and carry no leading slash. For example, "\\config\\a.bog"
      // becomes "config/a.bog". An empty name throws at charAt(0).
      pathName = pathName.replace('\\','/');
      if (pathName.charAt(0) == '/')
        pathName = pathName.substring(1);
      ZipEntry entry = new ZipEntry(pathName);
      entry.setSize(f.length());
      entry.setTime(f.lastModified());
      try
      {
        // A ZipException here, such as one raised by ZipOutputStream for a duplicate entry name,
        // skips this file with a warning instead of failing the whole archive.
        out.putNextEntry(entry);
      }
      catch(ZipException ex)
      {
        log.log(Level.WARNING, "Archive " + archiveName + " unable to put zip entry ", ex);
        return;
      }
      if (log.isLoggable(Level.FINE))
        log.fine("Adding " + pathName);
      FileInputStream fis = new FileInputStream(f);
      BufferedInputStream in = new BufferedInputStream(fis);
      byte[] buf = new byte[4096];
      int thisRead;

      while ((thisRead= in.read(buf)) != -1)
      {
        out.write(buf, 0, thisRead);
      }
      in.close();
      out.closeEntry();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new BajaRuntimeException(e);
    }
  }

  public void close()
  {
    try
    {
      // The stream must be closed before the rename so that the working file holds a complete zip.
      out.flush();
      out.close();

      if (log.isLoggable(Level.FINE))
        log.fine("renaming archive file to backup " + archiveFile);
      // Moves the existing archive aside first, so the renameTo below has a free target name.
      BajaFileUtil.renameToBackup(archiveFile, maxBackups);

      if (log.isLoggable(Level.FINE))
        log.fine("renaming working file to backup " + archiveFile);
      // A failed rename is only logged. The new archive then stays under the ".working" name,
      // which unzip can still pick up.
      if (!workingFile.renameTo(archiveFile))
      {
        log.severe("failed to rename working zip \"" + workingFile.getName() + "\" to \"" + archiveFile.getName() + "\"");
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new BajaRuntimeException(e);
    }
  }

  public static void unzip(String rootPath, String fileName, String dest) throws IOException
  {
    // create the destination dir if missing, then empty it
    File destDir = new File(dest);

    // A missing destination is created. An existing non-directory destination is rejected, and any
    // existing contents are deleted before extraction.
    if (!destDir.exists())
    {
      if (!destDir.mkdirs())
      {
        log.severe("Failed to create zip archive destination dir \"" + destDir.getPath() + "\"");
        throw new IOException("Failed to create zip archive destination dir \"" + destDir.getPath() + "\"");
      }
    }
    else if (!destDir.isDirectory())
      throw new IllegalArgumentException("destDir <" + destDir + "> is not a directory");

    File[] kids = destDir.listFiles();
    if (kids != null)
      for (int i=0; i<kids.length; ++i)
        BajaFileUtil.delete(kids[i]);

    File zip = new File(rootPath, fileName);
    // If the archive is absent, a leftover working file is promoted to it. If neither exists, the
    // method returns and leaves destDir empty.
    if (!zip.exists())
    {
      File tempZip = new File(rootPath, fileName + ".working");
      if (!tempZip.exists()) { return; }
      if (!tempZip.renameTo(zip))
      {
        log.severe("Failed to rename working zip archive \"" + tempZip.getName() + "\" to \"" + zip.getName() + "\"");
        throw new IOException("Failed to rename working zip archive \"" + tempZip.getName() + "\" to \"" + zip.getName() + "\"");
      }
    }
    ZipArchiveReader zar = new ZipArchiveReader(zip, false);
    zar.extractAll(destDir);
  }

  public static Logger log = Logger.getLogger("platform.zipArchive");
}
