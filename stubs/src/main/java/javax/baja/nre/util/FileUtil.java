// Stand-in for the host framework: file and reader helpers.
package javax.baja.nre.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.baja.file.BajaFileUtil;

public final class FileUtil
{
  public static String[] readLines(Reader r) throws IOException
  {
    List<String> l = new ArrayList<>();
    BufferedReader in = new BufferedReader(r);
    for (String s; (s = in.readLine()) != null; ) l.add(s);
    return l.toArray(new String[0]);
  }

  public static String[] readLines(File f) throws IOException { return readLines(new java.io.FileReader(f)); }

  public static void delete(File f) throws IOException { BajaFileUtil.delete(f); }

  private FileUtil() {}
}
