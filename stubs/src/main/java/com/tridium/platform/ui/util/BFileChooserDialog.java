// Stand-in for the host framework: file chooser of a headless workbench. It prints its title, message and
// folder, and takes the chosen paths (relative to that folder, separated by spaces) as the next answer (BDialog.ask).
package com.tridium.platform.ui.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.IFileFilter;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

public class BFileChooserDialog
{
  /** The chosen file, or null when the answer is empty or the filter refuses it. */
  public static BIFile chooseFile(BWidget owner, Object parent, String title, String message, BIFile dir,
                                  IFileFilter filter, IFileFilter selectFilter)
    throws IOException
  {
    BIFile[] files = chooseFiles(owner, parent, title, message, dir, filter, selectFilter);
    return files.length == 0 ? null : files[0];
  }

  /** The chosen files that the filter accepts. */
  public static BIFile[] chooseFiles(BWidget owner, Object parent, String title, String message, BIFile dir,
                                     IFileFilter filter, IFileFilter selectFilter)
    throws IOException
  {
    File base = BFileSystem.INSTANCE.pathToLocalFile(dir.getFilePath());
    String answer = BDialog.ask(title + ": " + message + " [" + base + "]").trim();
    List<BIFile> list = new ArrayList<>();
    if (answer.isEmpty()) return new BIFile[0];
    for (String name : answer.split("\\s+"))
    {
      File f = new File(name).isAbsolute() ? new File(name) : new File(base, name);
      if (!f.exists()) throw new IOException("No such file: " + f);
      BIFile file = BFileSystem.INSTANCE.makeFile(f);
      if (selectFilter.accept(file)) list.add(file);
    }
    return list.toArray(new BIFile[0]);
  }

  public static BIFile chooseFile(BWidget owner, Object parent, String title, String message, BIFile dir,
                                  IFileFilter filter, IFileFilter selectFilter, Object accessory)
    throws IOException
  {
    return chooseFile(owner, parent, title, message, dir, filter, selectFilter);
  }

  public static BIFile[] chooseFiles(javax.baja.workbench.BWbShell shell, Object parent, String title, String message, BIFile dir,
                                     IFileFilter filter, IFileFilter selectFilter)
    throws IOException
  {
    return chooseFiles((BWidget)null, parent, title, message, dir, filter, selectFilter);
  }

  /** The chosen files, the list showing the model's columns. */
  public static BIFile[] chooseFiles(BWidget owner, Object parent, String title, String message, BIFile dir,
                                     IFileFilter filter, IFileFilter selectFilter, BFileChooserListView.ListModel model)
    throws IOException
  {
    return chooseFiles(owner, parent, title, message, dir, filter, selectFilter);
  }

  /** The path of a file to write (relative to the folder, the answer), or null when the answer is empty. */
  public static javax.baja.file.FilePath chooseFilePath(BWidget owner, Object parent, String title, String message, BIFile dir,
                                     IFileFilter filter, IFileFilter selectFilter, BFileChooserListView.ListModel model, String defaultName)
    throws IOException
  {
    File base = BFileSystem.INSTANCE.pathToLocalFile(dir.getFilePath());
    String answer = BDialog.ask(title + ": " + message + " [" + base + ", e.g. " + defaultName + "]").trim();
    if (answer.isEmpty()) return null;
    File f = new File(answer).isAbsolute() ? new File(answer) : new File(base, answer);
    return BFileSystem.INSTANCE.localFileToPath(f);
  }
}
