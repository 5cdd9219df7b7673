// Stand-in for the host framework: file helpers (backups named <base>-<n>.<ext>, newest first; recursive delete).
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BajaFileUtil
{
  /** Renames the file to its first backup, shifting older backups up, keeping at most max of them. */
  public static void renameToBackup(File file, int max) throws IOException
  {
    if (!file.exists()) return;
    File dir = file.getAbsoluteFile().getParentFile();
    String name = file.getName();
    int dot = name.indexOf('.');
    String base = dot < 0 ? name : name.substring(0, dot), ext = dot < 0 ? "" : name.substring(dot);
    new File(dir, base + "-" + max + ext).delete();
    for (int i = max - 1; i >= 1; --i)
    {
      File f = new File(dir, base + "-" + i + ext);
      if (f.exists()) f.renameTo(new File(dir, base + "-" + (i + 1) + ext));
    }
    if (max <= 0) { if (!file.delete()) throw new IOException("Cannot delete " + file); return; }
    if (!file.renameTo(new File(dir, base + "-1" + ext))) throw new IOException("Cannot back up " + file);
  }

  /** The backups of base in dir, newest (lowest number) first. */
  public static File[] getBackups(File dir, String base)
  {
    File[] kids = dir.listFiles();
    if (kids == null) return null;
    List<File> l = new ArrayList<>();
    for (File k : kids) if (k.getName().matches(java.util.regex.Pattern.quote(base) + "-\\d+(\\..*)?")) l.add(k);
    l.sort((a, b) -> Integer.compare(num(a, base), num(b, base)));
    return l.toArray(new File[0]);
  }

  private static int num(File f, String base)
  {
    String s = f.getName().substring(base.length() + 1);
    int dot = s.indexOf('.');
    return Integer.parseInt(dot < 0 ? s : s.substring(0, dot));
  }

  public static void delete(File f) throws IOException
  {
    File[] kids = f.listFiles();
    if (kids != null) for (File k : kids) delete(k);
    if (f.exists() && !f.delete()) throw new IOException("Cannot delete " + f);
  }

  private BajaFileUtil() {}

  public static void pipe(java.io.InputStream in, java.io.OutputStream out) throws IOException { in.transferTo(out); }

  /** The part of the name after its last '.', or "". */
  public static String getExtension(String name) { int i = name.lastIndexOf('.'); return i < 0 ? "" : name.substring(i + 1); }
  /** The name without its extension. */
  public static String getBase(String name) { int i = name.lastIndexOf('.'); return i < 0 ? name : name.substring(0, i); }
  /** Copies the content of one file into the other. */
  public static void pipe(BIFile from, BIFile to) throws IOException
  {
    try (java.io.InputStream in = from.getInputStream(); java.io.OutputStream out = to.getOutputStream()) { in.transferTo(out); }
  }
}
