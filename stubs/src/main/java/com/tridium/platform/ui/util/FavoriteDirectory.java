// Stand-in for the host framework: remembers, per tool and key, the directory the user last browsed (a properties file in the user home).
package com.tridium.platform.ui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.sys.Sys;

public final class FavoriteDirectory
{
  private FavoriteDirectory() {}

  /** The directory saved under the key, else the default path's directory. */
  public static BDirectory loadByPath(String tool, String key, FilePath def) throws Exception
  {
    String saved = load().getProperty(tool + "." + key);
    BIFile d = saved == null ? null : BFileSystem.INSTANCE.findFile(new FilePath(saved));
    if (!(d instanceof BDirectory)) d = BFileSystem.INSTANCE.findFile(def);
    return (BDirectory)d;
  }

  public static void savePath(String tool, String key, FilePath path) throws Exception
  {
    Properties p = load();
    p.setProperty(tool + "." + key, path.toString());
    try (OutputStream out = new FileOutputStream(file())) { p.store(out, null); }
  }

  private static File file() { return new File(Sys.getNiagaraUserHome(), "favoriteDirectories.properties"); }

  private static Properties load() throws Exception
  {
    Properties p = new Properties();
    if (file().isFile()) try (InputStream in = new FileInputStream(file())) { p.load(in); }
    return p;
  }
}
