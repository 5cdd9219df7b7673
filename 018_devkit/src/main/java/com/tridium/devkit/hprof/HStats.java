/*
 * Reads precomputed per-class statistics for heap dumps kept as numbered subdirectories of a base
 * directory and prints them through an interactive console. Each heap directory holds stats.dat,
 * which Data loads into nine class-name maps (class, object and array tables, each split into
 * rooted, orphan and all). It also holds roots.dat and index.dat, whose 8-byte entry counts feed
 * the summary. The console splits a command line, resolves heap directories and mode or order
 * tokens, and dispatches to summary, stats, compare, trace or the HProbe-based object and array
 * diff. Any exception from a command is printed and the loop keeps reading.
 */
package com.tridium.devkit.hprof;

import com.tridium.devkit.util.io.NumberCompressor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.baja.nre.util.TextUtil;

/**
 * Generate stats against a hprof heap dump.
 *
 */
public abstract class HStats
{
  /**
   * Mode codes produced by mode(); every table selector below treats any value other than ALL or
   * ROOTED as ORPHAN.
   */
  static final int ALL    = 0;
  static final int ROOTED = 1;
  static final int ORPHAN = 2;

  static void summary(File baseDir) throws IOException
  {
    System.out.println();
    System.out.println("         Roots   Nodes     Classes  Total Bytes  Rooted       Orphan     ");
    System.out.println("         ------  --------  -------  -----------  -----------  -----------");
    // Every entry listed in baseDir is treated as a heap directory, so each one must contain
    // stats.dat, roots.dat and index.dat or the resulting exception ends the whole summary.
    File[] heaps = baseDir.listFiles();
    for(int i=0; i<heaps.length; ++i)
    {
      Data data = new Data(heaps[i]);
      int rlen  = fileLen(heaps[i], "roots.dat");
      int ilen  = fileLen(heaps[i], "index.dat");
      // The class column counts distinct names in the rooted class table only, while the byte
      // columns add object and array sizes together.
      int cls   = data.clsRooted.size();
      int total = occupying(data.objAll) + occupying(data.arrAll);
      int rooted = occupying(data.objRooted) + occupying(data.arrRooted);
      int orphan = occupying(data.objOrphan) + occupying(data.arrOrphan);
      System.out.print("Heap "+heaps[i].getName()+":  ");
      System.out.print(format(rlen, 6)  + "  ");
      System.out.print(format(ilen, 8)  + "  ");
      System.out.print(format(cls, 7)   + "  ");
      System.out.print(format(total, 11) + "  ");
      System.out.print(format(rooted, 11) + "  ");
      System.out.print(format(orphan, 11) + "  ");
      System.out.println();
    }
    System.out.println();
  }

  /**
   * Returns the number of 8-byte entries: an 800-byte file gives 100, and the shift drops any
   * trailing partial entry.
   */
  private static int fileLen(File heapDir, String name) throws IOException
  {
    RandomAccessFile raf = new RandomAccessFile(new File(heapDir, name), "r");
    int len = (int)(raf.length() >> 3);
    raf.close();
    return len;
  }

  /**
   * Sums only the size field of each Stat and ignores instance counts.
   */
  private static int occupying(Map<String, Stat> map)
  {
    int size = 0;
    for(Iterator<String> it = map.keySet().iterator(); it.hasNext(); )
    {
      String cls = it.next();
      Stat s = map.get(cls);
      size += s.size;
    }
    return size;
  }

  /**
   * Prints three columns: the number of classes in the map, then the total bytes and total
   * instance count across all of them.
   */
  private static void summarize(Map<String, Stat> map)
  {
    int num = 0;
    int size = 0;
    for(Iterator<String> it = map.keySet().iterator(); it.hasNext(); )
    {
      String cls = it.next();
      Stat s = map.get(cls);
      num += s.num;
      size += s.size;
    }
    System.out.print(format(map.size(), 7)+" "+format(size, 11)+" "+format(num, 11));
  }

  /**
   * Print stats for a heap dump.
   */
  static void stats(File heapDir, int mode, boolean bySize) throws IOException
  {
    Data data = new Data(heapDir);
    // Picks the object and array tables for the requested mode; they are printed as two separate
    // tables, objects first.
    Map<String, Stat> obj = mode == ALL    ? data.objAll :
                            mode == ROOTED ? data.objRooted : data.objOrphan;
    Map<String, Stat> arr = mode == ALL    ? data.arrAll :
                            mode == ROOTED ? data.arrRooted : data.arrOrphan;
    printTable(bySize, obj);
    printTable(bySize, arr);
  }

  /**
   * A table is an int entry count followed by that many entries of UTF class name, int count and
   * int size. Java evaluates the two readInt calls left to right, so the first is the count and
   * the second the size, matching the Stat constructor.
   */
  private static void readStats(RandomAccessFile stats, Map<String, Stat> map) throws IOException
  {
    int num = stats.readInt();
    for(int i=0; i<num; ++i)
      map.put(stats.readUTF(), new Stat(stats.readInt(), stats.readInt()));
  }

  private static void printTable(boolean bySize, Map<String, Stat> map)
  {
    // The array is sized from the map, so every class gets exactly one row.
    Result[] res = new Result[map.size()];
    int n = 0;
    for(Iterator<String> it = map.keySet().iterator(); it.hasNext(); )
    {
      String cls = it.next();
      Stat s = map.get(cls);
      res[n++] = new Result(cls, s.num, s.size, bySize);
    }

    // Result orders descending by the chosen key, so the largest classes by size or by count print
    // first.
    Arrays.sort(res);
    System.out.println();
    System.out.println("Size        Count       Class");
    System.out.println("----------- ----------- ----------------------------------------");
    for(int i=0; i<res.length; ++i)
      System.out.println(format(res[i].size, 11)+" "+format(res[i].num, 11)+" "+res[i].cls);
  }

  /**
   * Prints the nodes whose addresses are found in heap num2 but not in heap num1, using the given
   * type code, class filter and mode for both probes.
   */
  private static void types(File baseDir, int num1, int num2, int searchType, String searchCls, int mode) throws IOException
  {
    final File file1 = new File(baseDir, Integer.toString(num1));
    if(!file1.exists()) throw new IllegalStateException(file1+" does not exist.");

    final File file2 = new File(baseDir, Integer.toString(num2));
    if(!file2.exists()) throw new IllegalStateException(file2+" does not exist.");

    final HProbe hp1 = new HProbe(file1);
    final HProbe hp2 = new HProbe(file2);

    // Sorted sets, so the addresses left after the difference are shown in ascending order.
    final Set<Long> s1 = new TreeSet<Long>();
    final Set<Long> s2 = new TreeSet<Long>();
    HProbe.TypeHandler h1 = new HProbe.TypeHandler()
    {
      void handle(long addr, boolean rooted, int type, int size, long cls) throws IOException
      {
        s1.add(new Long(addr));
      }
    };
    HProbe.TypeHandler h2 = new HProbe.TypeHandler()
    {
      void handle(long addr, boolean rooted, int type, int size, long cls) throws IOException
      {
        s2.add(new Long(addr));
      }
    };

    hp1.types(h1, searchType, searchCls, mode);
    hp2.types(h2, searchType, searchCls, mode);

    // Example: if heap one yields addresses {10, 20} and heap two yields {20, 30}, only 30
    // remains, so the output lists only nodes new in the second dump.
    s2.removeAll(s1);
    System.out.println("Found "+s2.size()+" nodes.");
    for(Iterator<Long> it = s2.iterator(); it.hasNext(); )
    {
      long addr = it.next().longValue();
      // Each address is mapped back to its index entry in the second probe before the node is
      // displayed.
      hp2.showNode(hp2.findIndex(addr));
    }
  }

  /**
   * Compare two heap dumps.
   */
  static void compare(File baseDir, int num1, int num2, int mode, boolean bySize)
    throws IOException
  {
    // Heap numbers are turned back into directory names with Integer.toString, so the console
    // token "07" looks up directory "7".
    File file1 = new File(baseDir, Integer.toString(num1));
    if(!file1.exists()) throw new IllegalStateException(file1+" does not exist.");

    File file2 = new File(baseDir, Integer.toString(num2));
    if(!file2.exists()) throw new IllegalStateException(file2+" does not exist.");

    Data data1 = new Data(file1);
    Data data2 = new Data(file2);
    compare(mode == ALL    ? data1.objAll    :
            mode == ROOTED ? data1.objRooted :
                             data1.objOrphan,
            mode == ALL    ? data2.objAll    :
            mode == ROOTED ? data2.objRooted :
                             data2.objOrphan,
            bySize, num1, num2);
    compare(mode == ALL    ? data1.arrAll    :
            mode == ROOTED ? data1.arrRooted :
                             data1.arrOrphan,
            mode == ALL    ? data2.arrAll    :
            mode == ROOTED ? data2.arrRooted :
                             data2.arrOrphan,
            bySize, num1, num2);
  }

  /**
   * Merges two per-class tables by class name; a class absent from one heap gets zero count and
   * size on that side, so it still shows as a full gain or loss.
   */
  private static void compare(Map<String, Stat> map1, Map<String, Stat> map2,
                              boolean bySize, int num1, int num2)
  {
    HashMap<String, Compare> cmp = new HashMap<String, Compare>();
    for(Iterator<String> it = map1.keySet().iterator(); it.hasNext(); )
    {
      String cls = it.next();
      Stat s = map1.get(cls);
      cmp.put(cls, new Compare(cls, s.num, s.size, 0, 0, bySize));
    }

    for(Iterator<String> it = map2.keySet().iterator(); it.hasNext(); )
    {
      String cls = it.next();
      Stat s = map2.get(cls);
      Compare c = cmp.get(cls);
      if (c == null)
      {
        cmp.put(cls, new Compare(cls, 0, 0, s.num, s.size, bySize));
      }
      else
      {
        c.num2 = s.num;
        c.size2 = s.size;
      }
    }

    Compare[] arr = new Compare[cmp.size()];
    int n = 0;
    for(Iterator<String> it = cmp.keySet().iterator(); it.hasNext(); )
    {
      String cls = it.next();
      Compare c = cmp.get(cls);
      arr[n++] = c;
    }

    // The diff column is size2 minus size1 or num2 minus num1, matching the measure Compare sorts
    // by.
    String diffHeader = bySize ? "Size Diff  " : "Count Diff ";
    Arrays.sort(arr);
    System.out.println();
    System.out.println("Heap "+num1+"                  Heap "+num2);
    System.out.println("======================= =======================");
    System.out.println("Size        Count       Size        Count       "+diffHeader+" Class");
    System.out.println("----------- ----------- ----------- ----------- ----------- -----------------------------------");
    for(int i=0; i<arr.length; ++i)
    {
      // Example: a class with size 100 in the first heap and 250 in the second prints a size diff
      // of 150. Rows whose chosen diff is zero are skipped even if the other measure changed.
      int diff = bySize ? (arr[i].size2 - arr[i].size1) : (arr[i].num2 - arr[i].num1);
      if(diff == 0) continue;
      System.out.println(format(arr[i].size1, 11)+" "+format(arr[i].num1, 11)+" "+
                         format(arr[i].size2, 11)+" "+format(arr[i].num2, 11)+" "+
                         format(diff, 11)+" "+arr[i].cls);
    }
    System.out.println();
    System.out.println();
  }

  /**
   * Print metrics about method tracing data.
   *
   * @param  heapDir The directory containing the heap dump.
   * @param  name    "trace.dat" or "samples.dat".
   */
  static void trace(File heapDir, String name, int min, boolean showLib) throws IOException
  {
    System.out.println();
    System.out.println("Count       Method");
    System.out.println("----------- -----------------------------------");
    RandomAccessFile raf = new RandomAccessFile(new File(heapDir, name), "r");
    try
    {
    // The file is read as consecutive records of a UTF name and a compressed int count until the
    // pointer reaches the file length.
    while(raf.getFilePointer() < raf.length())
    {
      String cls = raf.readUTF();
      int num = NumberCompressor.readInt(raf);
      // The library prefix filter applies only when showLib is false, but the minimum count
      // applies either way, because || binds looser than &&.
      if (!showLib && (cls.startsWith("java.") || cls.startsWith("com.sun.") || cls.startsWith("sun.")) ||
          num < min)
        continue;
      System.out.println(format(num, 11)+" "+cls);
    }
    }
    finally
    {
      raf.close();
    }
  }

/**
 * One row of a heap comparison; the fields ending in 1 come from the first heap and those ending
 * in 2 from the second.
 */
static class Compare implements Comparable<Compare>
{
  Compare(String cls, int num1, int size1, int num2, int size2, boolean bySize)
  {
    this.cls   = cls;
    this.num1  = num1;
    this.size1 = size1;
    this.num2  = num2;
    this.size2 = size2;
    this.bySize = bySize;
  }

  /**
   * Orders by descending growth in the chosen measure, so the largest increases print first and
   * the largest decreases last.
   */
  public int compareTo(Compare c)
  {
    if(bySize)
      return (c.size2 - c.size1) - (size2 - size1);
    else
      return (c.num2 - c.num1) - (num2 - num1);
  }

  String cls;
  int num1;
  int size1;
  int num2;
  int size2;
  boolean bySize;
}

/**
 * Instance count and total bytes for one class within one table.
 */
static class Stat
{
  Stat(int num, int size)
  {
    this.num = num;
    this.size = size;
  }
  int num;
  int size;
}

/**
 * One row of a single-heap table; bySize chooses whether size or count is the sort key.
 */
static class Result implements Comparable<Result>
{
  Result(String cls, int num, int size, boolean bySize)
  {
    this.cls = cls;
    this.num = num;
    this.size = size;
    this.bySize = bySize;
  }

  public int compareTo(Result r)
  {
    return bySize ? r.size - size : r.num - num;
  }

  String cls;
  int num;
  int size;
  boolean bySize;
}

static class Data
{
  /**
   * The nine readStats calls must follow the order the tables sit in stats.dat, since each reads
   * its count and entries from the current file position. Swapping two calls would file rooted
   * data under orphan, and a table read in the wrong place would be parsed from the wrong bytes.
   */
  Data(File heapDir) throws IOException
  {
    File statsFile = new File(heapDir, "stats.dat");
    RandomAccessFile stats = new RandomAccessFile(statsFile, "r");
    try
    {
    readStats(stats, clsRooted);
    readStats(stats, clsOrphan);
    readStats(stats, clsAll);

    readStats(stats, objRooted);
    readStats(stats, objOrphan);
    readStats(stats, objAll);

    readStats(stats, arrRooted);
    readStats(stats, arrOrphan);
    readStats(stats, arrAll);
    }
    finally
    {
      stats.close();
    }
  }

  Map<String, Stat> clsRooted  = new HashMap<String, Stat>();
  Map<String, Stat> clsOrphan  = new HashMap<String, Stat>();
  Map<String, Stat> clsAll     = new HashMap<String, Stat>();

  Map<String, Stat> objRooted  = new HashMap<String, Stat>();
  Map<String, Stat> objOrphan  = new HashMap<String, Stat>();
  Map<String, Stat> objAll     = new HashMap<String, Stat>();

  Map<String, Stat> arrRooted  = new HashMap<String, Stat>();
  Map<String, Stat> arrOrphan  = new HashMap<String, Stat>();
  Map<String, Stat> arrAll     = new HashMap<String, Stat>();
}

  /**
   * Turns a console token into ALL, ROOTED or ORPHAN; matching is exact and case-sensitive, and
   * any other token throws so the console prints the error.
   */
  static int mode(String token) throws Exception
  {
    if(token.equals("all"))    return ALL;
    if(token.equals("rooted")) return ROOTED;
    if(token.equals("orphan")) return ORPHAN;

    throw new IllegalStateException("'"+token+"' is an invalid value for mode");
  }

  /**
   * Accepts only the exact tokens "true" and "false".
   */
  private static boolean showLib(String token) throws Exception
  {
    if(token.equals("true"))  return true;
    if(token.equals("false")) return false;

    throw new IllegalStateException("'"+token+"' is an invalid value for showLib");
  }

  /**
   * "size" selects sorting and diffs by bytes and "count" by instance count.
   */
  private static boolean bySize(String token) throws Exception
  {
    if(token.equals("size"))  return true;
    if(token.equals("count")) return false;

    throw new IllegalStateException("'"+token+"' is an invalid value for bySize");
  }


  /**
   * Simple console read/eval/print loop.
   */
  private static void console(File baseDir) throws IOException
  {
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

    while(true)
    {
      System.out.print("-------------------------------------------------");
      System.out.println("-------------------------------------------------");
      System.out.print("% ");
      String str = in.readLine();
      if (str == null) return; // end of input

      try
      {
        // A line with no space is handled as a bare command; any line with a space goes through
        // token dispatch below.
        int n = str.indexOf(' ');
        if (n == -1) // command with no arguments
        {
          if (str.equals("help"))
          {
            System.out.println("    summary");
            System.out.println("    stats   <heap> <mode> <order>");
            System.out.println("    compare <heap1> <heap2> <mode> <order>");
            System.out.println("    objects <heap1> <heap2> <cls> <mode>");
            System.out.println("    arrays  <heap1> <heap2> <cls> <mode>");
            System.out.println("    trace   <heap> <minCount> <showLib>");
            System.out.println("    samples <heap> <minCount> <showLib>");
            System.out.println("    quit");
            System.out.println();
            System.out.println("mode:    all|rooted|orphan");
            System.out.println("order:   size|count");
            System.out.println("showLib: true|false");
          }
          else if(str.equals("summary"))
            summary(baseDir);
          else if(str.equals("quit"))
            System.exit(0);
          else
            System.out.println("Invalid command.");
          // Skips the token parsing below, which bare commands don't need.
          continue;
        }

        // Arguments are positional; with too few tokens the array access throws, and the catch
        // prints it before the next prompt.
        String[] tokens = TextUtil.split(str, ' ');
        String cmd = tokens[0];
        if (cmd.equals("stats"))
        {
          // stats, trace and samples take the directory name as typed, while compare, objects and
          // arrays parse heap numbers as ints.
          File heapDir = new File(baseDir, tokens[1]);
          if(!heapDir.exists()) throw new IllegalStateException(heapDir+" does not exist.");
          int mode = mode(tokens[2]);
          boolean bySize = bySize(tokens[3]);
          stats(heapDir, mode, bySize);
        }
        else if (cmd.equals("trace"))
        {
          File heapDir = new File(baseDir, tokens[1]);
          if(!heapDir.exists()) throw new IllegalStateException(heapDir+" does not exist.");
          int min = Integer.parseInt(tokens[2]);
          boolean showLib = showLib(tokens[3]);
          // trace and samples share one printer and differ only in which data file they read.
          trace(heapDir, "trace.dat", min, showLib);
        }
        else if (cmd.equals("samples"))
        {
          File heapDir = new File(baseDir, tokens[1]);
          if(!heapDir.exists()) throw new IllegalStateException(heapDir+" does not exist.");
          int min = Integer.parseInt(tokens[2]);
          boolean showLib = showLib(tokens[3]);
          trace(heapDir, "samples.dat", min, showLib);
        }
        else if (cmd.equals("compare"))
        {
          int num1 = Integer.parseInt(tokens[1]);
          int num2 = Integer.parseInt(tokens[2]);
          int mode = mode(tokens[3]);
          boolean bySize = bySize(tokens[4]);
          compare(baseDir, num1, num2, mode, bySize);
        }
        else if (cmd.equals("objects") || cmd.equals("arrays"))
        {
          // 1 searches objects, 2 searches arrays
          int type = cmd.equals("objects") ? 1 : 2;
          int num1 = Integer.parseInt(tokens[1]);
          int num2 = Integer.parseInt(tokens[2]);
          String cls = tokens[3];
          int mode = mode(tokens[4]);
          types(baseDir, num1, num2, type, cls, mode);
        }
        else
        {
          System.out.println("Invalid command.");
        }
      }
      catch(Exception e)
      {
        // Printing instead of rethrowing keeps the console loop running after a bad command.
        e.printStackTrace();
      }
    }
  }

  /**
   * Formats with HBuild.FM and left-pads to a fixed width so the columns line up under the dashed
   * headers.
   */
  private static String format(int num, int width)
  {
    return TextUtil.padLeft(HBuild.FM.format(num), width);
  }

  private static void usage()
  {
    System.out.println();
    System.out.println("Usage: HStat <base_dir>");
    System.out.println();
    System.out.println("   <base_dir> base directory");
    // Exits with status 1, so main never reaches the console without a base directory.
    System.exit(1);
  }

  public static void main(String[] args) throws Exception
  {
    // Exactly one argument, the base directory, is required.
    if(args.length != 1) usage();

    File baseDir = new File(args[0]);
    console(baseDir);
  }
}
