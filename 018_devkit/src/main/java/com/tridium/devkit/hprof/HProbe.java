/*
 * Loads a heap dump that was already split into flat files and either marks and summarises it or
 * lets a user explore it from the console. index.dat is read into memory as one nodes.dat offset
 * per node, and findIndex binary-searches it by address. Each node record holds a compressed
 * address, a kids.dat offset, a colour byte, a rooted flag, a type byte, a compressed size and a
 * strings.dat offset for its class name. The depth-first search stores its white/gray/black
 * colours in those records in place. mark sets the rooted flag that genStats, types and the
 * display methods read back.
 */
package com.tridium.devkit.hprof;

import com.tridium.devkit.util.io.NumberCompressor;
import com.tridium.devkit.util.io.RamFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.baja.nre.util.Array;
import javax.baja.nre.util.TextUtil;

public class HProbe
{

  ///////////////////////////////////////////////////////////////////////
  // Constructor
  ///////////////////////////////////////////////////////////////////////

  /**
   * Construct with base data directory which contains roots.dat
   * and nodes.dat.
   */
  HProbe(File baseDir)
    throws IOException
  {
    this.baseDir = baseDir;
    // Every opened file stays open until close; the search and display methods seek them freely,
    // so no method may assume a file position left by another call.
    roots   = new RandomAccessFile(new File(baseDir, "roots.dat"),   "r");
    nodes   = new RamFile(new File(baseDir, "nodes.dat"));
    kids    = new RamFile(new File(baseDir, "kids.dat"));
    index   = loadIndex(baseDir);
    strings = new RandomAccessFile(new File(baseDir, "strings.dat"), "r");
  }

  /**
   * Find a node that is reachable from a root
   */
  private void find(long addr) throws IOException
  {
    // first find the target node

    int node = findIndex(addr);
    if (node == -1)
    {
      System.out.println("Node " + Long.toHexString(addr) + " does not exist.");
      return;
    }

    // Verbose initialisation, then one colour reset shared by every root, so nodes finished from
    // an earlier root stay black and are skipped by later roots.
    dfsInit(true);
    findFromEachRoot(node);
  }

  private void findFromEachRoot(int node)
    throws IOException
  {

    int n = 0;
    // Each root in roots.dat is one 8-byte long, so an 800-byte file gives 100 roots.
    int len = (int)(roots.length() >> 3);
    roots.seek(0);
    while (roots.getFilePointer() < roots.length())
    {
      long rootAddr = roots.readLong();
      System.out.print("Searching from root " + Long.toHexString(rootAddr));
      System.out.print(" [" + n++ + " of " + len + "] ");

      int r = findIndex(rootAddr);
      // Roots whose address is not in the index are skipped after ending the progress line.
      if (r == -1) { System.out.println(); continue; }

      long t0 = System.currentTimeMillis();
      // Passing the target index makes dfsVisit stop as soon as that node is reached, returning
      // the stack that leads to it.
      Array stack = dfsVisit(r, node);
      System.out.println(" visited " + visited + " " + (visited == 1 ? "node" : "nodes") + " in " + HBuild.elapsed(t0));
      if (success)
      {
        System.out.print("=================================================");
        System.out.println("=================================================");

        for(int i=0; i<stack.size(); i++)
        {
          Plate u = (Plate)stack.get(i);
          // Each stack entry is printed by reading its record in field order. Java evaluates the
          // showNode arguments left to right, which matches the order of the fields after the
          // skipped kids offset and colour byte.
          nodes.seek(index[u.node]);
          long addr    = NumberCompressor.readLong(nodes);
          NumberCompressor.readLong(nodes);
          nodes.readByte();
          showNode(addr,
                  nodes.readBoolean(),
                  nodes.readByte(),
            NumberCompressor.readInt(nodes),
           NumberCompressor.readLong(nodes));
        }

        System.out.println("SUCCEEDED");
        return;
      }
    }

    // Reached only when no root led to the target, since a success returns early.
    if (!success)
    {
      System.out.println();
      System.out.println("FAILED!!!!");
    }
  }

  ///////////////////////////////////////////////////////////////////////
  // Mark
  ///////////////////////////////////////////////////////////////////////

  void mark()
    throws IOException
  {
    System.out.print("Marking rooted nodes...");
    long t0 = System.currentTimeMillis();

    // Colours must be white before any traversal, because dfsVisit only enters white nodes.
    dfsInit(false);
    markFromEachRoot();
    // Runs after every root has been traversed, so black here means reachable from at least one
    // root.
    markNodes();

    nodes.writeAll();
    System.out.println(HBuild.elapsed(t0));
  }

  private void markFromEachRoot()
    throws IOException
  {
    System.currentTimeMillis();
    int len = (int)(roots.length() >> 3);
    roots.seek(0);
    while (roots.getFilePointer() < roots.length())
    {
      long rootAddr = roots.readLong();
      int r = findIndex(rootAddr);
      if (r == -1) { continue; }
      // A target of -1 never equals a node index, so the search runs to completion and blackens
      // everything reachable.
      dfsVisit(r, -1);
    }
  }

  private int markNodes()
    throws IOException
  {
    int num = 0;
    System.currentTimeMillis();
    for (int i = 0; i < index.length; i++)
    {
      nodes.seek(index[i]);
      NumberCompressor.readLong(nodes);
      NumberCompressor.readLong(nodes);
      int color = nodes.readByte();
      // Every node pushed during a completed search is popped and blackened, so a gray node here
      // means a traversal was cut short.
      if (color == GRAY) throw new IllegalStateException();
      // nodeColor leaves the file pointer just after the colour byte, which is where the rooted
      // flag sits, so the write below lands on that flag. Only black nodes are written, and a flag
      // that is already true is never cleared.
      if (nodeColor(i) == BLACK)
      {
        num++;
        nodes.writeBoolean(true);
      }

    }
    return num;
  }

  ///////////////////////////////////////////////////////////////////////
  // Depth First Search
  ///////////////////////////////////////////////////////////////////////

  /**
   * Depth First Search initialization
   */
  private void dfsInit(boolean verbose)
    throws IOException
  {
    if (verbose) System.out.print("Initializing...");
    long t0 = System.currentTimeMillis();
    success = false;
    for (int i = 0; i < index.length; i++)
    {
      nodes.seek(index[i]);
      NumberCompressor.readLong(nodes);
      NumberCompressor.readLong(nodes);
      nodes.writeByte(WHITE);
    }
    if (verbose) System.out.println(HBuild.elapsed(t0));
  }

  /*
   * Depth First Search
   */
  private Array dfsVisit(int r, int target)
    throws IOException
  {
    visited = 0;
    Plate u = new Plate(r);
    Array stack = new Array(Plate.class);
    stack.push(u);
    outer: while (stack.size() > 0)
    {
      if (u.isNew)
      {
        visited++;
        // The target is returned before it is grayed, so it keeps its colour.
        if (u.node == target)
        {
          success = true;
          return stack;
        }
        u.kaddr = grayNode(u.node);
        u.k     = 0;
        u.isNew = false;
      }

      for (int i = u.k; i< u.kaddr.length; i++)
      {
        // Child addresses missing from the index give -1 and are ignored, as are gray and black
        // children.
        int v = findIndex(u.kaddr[i]);
        if (v != -1 && nodeColor(v) == WHITE)
        {
          u.k = i + 1;
          u = new Plate(v);
          stack.push(u);
          continue outer;
        }
      }

      // pop
      blackNode(u.node);
      stack.pop();
      if (stack.size() > 0) u = (Plate)stack.peek();
    }
    while (stack.size() > 0) {}
    return stack;
  }

  /**
   * One frame of the search: the node index, its child addresses, the position of the next child
   * to try, and whether the frame still needs its first visit.
   */
  class Plate
  {
    public Plate(int node)
    {
      this.node  = node;
      this.isNew = true;
    }

    int node;
    long[] kaddr;
    int k;
    boolean isNew;
  }

  private long[] grayNode(int u)
    throws IOException
  {
    // Reads the kids offset, marks the node gray, then loads only the child addresses from
    // kids.dat. The names that follow them there are not read.
    nodes.seek(index[u]);
    NumberCompressor.readLong(nodes);
    long kofs = NumberCompressor.readLong(nodes);
    nodes.writeByte(GRAY);
    kids.seek(kofs);
    int num = NumberCompressor.readInt(kids);
    long kaddr[] = new long[num];
    for (int i=0; i<num; i++)
      kaddr[i] = NumberCompressor.readLong(kids);
    return kaddr;
  }

  private void blackNode(int u)
    throws IOException
  {
    nodes.seek(index[u]);
    NumberCompressor.readLong(nodes);
    NumberCompressor.readLong(nodes);
    nodes.writeByte(BLACK);
  }

  private int nodeColor(int v)
    throws IOException
  {
    nodes.seek(index[v]);
    NumberCompressor.readLong(nodes);
    NumberCompressor.readLong(nodes);
    return nodes.readByte();
  }

  /**
   * Find index into nodes file by performing a binary search on index of nodes file
   */
  int findIndex(long addr)
    throws IOException
  {
    int a = 0;
    int b = index.length-1;

    long wa = readAddr(a);
    long wb = readAddr(b);

    int safetyCounter = 0;
    do
    {
      if (addr == wa) return a;
      if (addr == wb) return b;
      int n = ( a + b ) / 2;
      if (n == a || n == b) return -1;
      long w = readAddr(n);
      if (addr < w) { b = n;  wb = w; }
      else          { a = n;  wa = w; }

    } while(safetyCounter++ <= 1000);
    throw new IllegalStateException("Can't find " + Long.toHexString(addr));
  }

  private long readAddr(int idx)
    throws IOException
  {
    nodes.seek(index[idx]);
    return NumberCompressor.readLong(nodes);
  }

  private String readString(long n)
    throws IOException
  {
    strings.seek(n);
    // Strings are stored with writeUTF framing at the given offset, so the offset must point at
    // the start of such an entry.
    return strings.readUTF();
  }

  ///////////////////////////////////////////////////////////////////////
  // Stats
  ///////////////////////////////////////////////////////////////////////

  void genStats()
    throws IOException
  {
    System.out.print("Generating statistics...");
    long t0 = System.currentTimeMillis();

    // Nine tallies, one for each combination of class, object or array node with rooted, orphan or
    // all. Every node goes into its kind's all map plus either the rooted or the orphan map.
    Map<String, HStats.Stat> clsRooted = new HashMap<>();
    Map<String, HStats.Stat> clsOrphan = new HashMap<>();
    Map<String, HStats.Stat> clsAll    = new HashMap<>();
    Map<String, HStats.Stat> objRooted = new HashMap<>();
    Map<String, HStats.Stat> objOrphan = new HashMap<>();
    Map<String, HStats.Stat> objAll    = new HashMap<>();
    Map<String, HStats.Stat> arrRooted = new HashMap<>();
    Map<String, HStats.Stat> arrOrphan = new HashMap<>();
    Map<String, HStats.Stat> arrAll    = new HashMap<>();

    for (int i = 0; i < index.length; i++)
    {
      nodes.seek(index[i]);
      NumberCompressor.readLong(nodes);
      NumberCompressor.readLong(nodes);
      nodes.readByte();
      boolean rooted = nodes.readBoolean();
      int type     = nodes.readByte();
      int size     = NumberCompressor.readInt(nodes);
      String cls = readString(NumberCompressor.readLong(nodes));

      // node types: 0 = class, 1 = object, 2 = array
      switch(type)
      {
        case 0: addTo(clsAll, cls, size); addTo(rooted ? clsRooted : clsOrphan, cls, size); break;
        case 1: addTo(objAll, cls, size); addTo(rooted ? objRooted : objOrphan, cls, size); break;
        case 2: addTo(arrAll, cls, size); addTo(rooted ? arrRooted : arrOrphan, cls, size); break;
        default: throw new IllegalStateException();
      }
    }

    // Any previous stats.dat is deleted first, so the "rw" file holds no stale bytes beyond what
    // is written now.
    File f = new File(baseDir, "stats.dat");
    if (f.exists()) f.delete();
    RandomAccessFile stats = new RandomAccessFile(f, "rw");
    // The sections follow a fixed order: class, object, array, each as rooted, orphan, all. A
    // reader must consume them in the same order because nothing in the file labels a section.
    writeStats(stats, clsRooted);
    writeStats(stats, clsOrphan);
    writeStats(stats, clsAll);
    writeStats(stats, objRooted);
    writeStats(stats, objOrphan);
    writeStats(stats, objAll);
    writeStats(stats, arrRooted);
    writeStats(stats, arrOrphan);
    writeStats(stats, arrAll);
    stats.close();
    System.out.println(HBuild.elapsed(t0));
  }

  /**
   * Tallies a count and a total size per class name. Two objects of one class with sizes 16 and 24
   * give num 2 and size 40. Sizes are summed as int, so very large totals wrap.
   */
  private void addTo(Map<String, HStats.Stat> map, String cls, int size)
  {
    HStats.Stat s = map.get(cls);
    if (s == null)
      map.put(cls, new HStats.Stat(1, size));
    else
    {
      s.num++;
      s.size+=size;
    }
  }

  private void writeStats(RandomAccessFile stats, Map<String, HStats.Stat> map)
    throws IOException
  {
    // Each section starts with its entry count, followed by a UTF name, a count and a size for
    // each class. The order within a section is whatever order the HashMap iterates in.
    stats.writeInt(map.size());
    for (Iterator<String> it = map.keySet().iterator(); it.hasNext();)
    {
      String cls = it.next();
      HStats.Stat s = map.get(cls);
      stats.writeUTF(cls);
      stats.writeInt(s.num);
      stats.writeInt(s.size);
    }
  }

  ///////////////////////////////////////////////////////////////////////
  // Show
  ///////////////////////////////////////////////////////////////////////

  private void child(long childAddr)
    throws IOException
  {
    // first find the target node
    int node = findIndex(childAddr);
    if (node == -1)
    {
      System.out.println("Node " + Long.toHexString(childAddr) + " does not exist.");
      return;
    }

    // iterate through all the nodes
    nodes.seek(0);
    while (nodes.getFilePointer() < nodes.length())
    {
      long addr    = NumberCompressor.readLong(nodes);
      long kofs    = NumberCompressor.readLong(nodes);
      nodes.readByte();
      boolean rooted = nodes.readBoolean();
      int type     = nodes.readByte();
      int size     = NumberCompressor.readInt(nodes);
      long cls     = NumberCompressor.readLong(nodes);

      // read the kids addrs
      kids.seek(kofs);
      int num = NumberCompressor.readInt(kids);
      if (num > 0)
      {
        long[] kaddr = new long[num];
        for(int i=0; i<num; i++)
          kaddr[i] = NumberCompressor.readLong(kids);

        // skip the kids names
        for(int i=0; i<num; i++)
          NumberCompressor.readLong(kids);

        // scan child list to see if we match our search
        for(int i=0; i<num; i++)
        {
          // A parent that references the child from several slots is printed once per slot.
          if (kaddr[i] == childAddr)
            showNode(addr, rooted, type, size, cls);
         }
      }

    }
  }

  private void show(long addr)
    throws IOException
  {
    int n = findIndex(addr);
    if (n == -1) { System.out.println("!!!!!!! No such node exists."); return; }
    nodes.seek(index[n]);
    NumberCompressor.readLong(nodes);
    long kofs     = NumberCompressor.readLong(nodes);
    nodes.readByte();
    // The node line is printed first. Each child then goes on an indented line, its field name
    // padded to the longest name. With the names "a" and "next", "a" prints as "a   :".
    showNode(addr,
      nodes.readBoolean(),
      nodes.readByte(),
      NumberCompressor.readInt(nodes),
      NumberCompressor.readLong(nodes));

    kids.seek(kofs);
    int num = NumberCompressor.readInt(kids);
    if (num > 0)
    {
      long  [] kaddr = new long  [num];
      String[] name  = new String[num];
      for(int i=0; i<num; i++)
        kaddr[i] = NumberCompressor.readLong(kids);
      for(int i=0; i<num; i++)
        name[i]  = readString(NumberCompressor.readLong(kids));
      int max = 0;
      for(int i=0; i<num; i++)
        max = Math.max(max, name[i].length());
      for(int i=0; i<num; i++)
      {
        System.out.print("        ");
        System.out.print(TextUtil.padRight(name[i], max));
        System.out.print(":  ");

        int kn = findIndex(kaddr[i]);
        if (kn == -1)
        {
          System.out.print("UNKNOWN NODE ADRESS: ");
          System.out.println(Long.toHexString(kaddr[i]));
        }
        else
        {
          nodes.seek(index[kn]);
          NumberCompressor.readLong(nodes);
          NumberCompressor.readLong(nodes);
          nodes.readByte();
          showNode(kaddr[i],
            nodes.readBoolean(),
            nodes.readByte(),
            NumberCompressor.readInt(nodes),
            NumberCompressor.readLong(nodes));
        }
      }
    }
  }

  private void next(long addr)
    throws IOException
  {
    int a = findIndex(addr);
    if (a == -1) { System.out.println("!!!!!!! No such node exists."); return; }
    // Shows at most 25 nodes from addr onward in index order, clamped at the end. With 10 nodes
    // and addr at index 3, indexes 3 to 9 are printed.
    int b = a + 25;
    if (b > index.length) b = index.length;
    showNodes(a, b);
  }

  private void prev(long addr)
    throws IOException
  {
    int b = findIndex(addr);
    if (b == -1) { System.out.println("!!!!!!! No such node exists."); return; }
    // The upper bound is exclusive, so addr itself is not printed. With addr at index 10, indexes
    // 0 to 9 are printed once -15 is clamped to 0.
    int a = b - 25;
    if (a < 0) a = 0;
    showNodes(a, b);
  }

  /**
   * Prints index positions a inclusive to b exclusive. Callers must keep both within the index.
   */
  void showNodes(int a, int b)
    throws IOException
  {
    for (int i=a; i<b; i++)
      showNode(i);
  }

  void showNode(int n)
    throws IOException
  {
    nodes.seek(index[n]);
    long addr = NumberCompressor.readLong(nodes);
    NumberCompressor.readLong(nodes);
    nodes.readByte();
    showNode(addr,
      nodes.readBoolean(),
      nodes.readByte(),
      NumberCompressor.readInt(nodes),
      NumberCompressor.readLong(nodes));
  }

  private void showNode(long addr, boolean rooted, int type, int size, long cls)
    throws IOException
  {
    // An asterisk marks a rooted node and a dash an orphan. Class nodes print no size, and an
    // unknown type byte throws.
    System.out.print(rooted ? "* " : "- ");
    switch(type)
    {
      case 0: System.out.print("CLS "); break;
      case 1: System.out.print("OBJ "); break;
      case 2: System.out.print("ARR "); break;
      default: throw new IllegalStateException();
    }
    System.out.print(Long.toHexString(addr));
    System.out.print(" ");
    if (type != 0)
    {
      System.out.print("sz=");
      System.out.print(size);
      System.out.print(" ");
    }
    System.out.println(readString(cls));
  }

  /**
   * Scans every node in index order and passes each one that matches the type, the exact class
   * name and the rootedness mode to the handler. The class string is read for every node before
   * filtering.
   */
  void types(TypeHandler handler, int searchType, String searchCls, int mode)
    throws IOException
  {
    for (int i = 0; i < index.length; i++)
    {
      nodes.seek(index[i]);
      long addr    = NumberCompressor.readLong(nodes);
      NumberCompressor.readLong(nodes);
      nodes.readByte();
      boolean rooted = nodes.readBoolean();
      int type     = nodes.readByte();
      int size     = NumberCompressor.readInt(nodes);
      long clsAddr = NumberCompressor.readLong(nodes);
      String cls = readString(clsAddr);

      // mode: 0 = all, 1 = rooted, otherwise orphan
      boolean showAll    = mode == 0;
      // For mode 1 only rooted nodes pass. Any other non-zero mode leaves showRooted false, so
      // only orphans pass.
      boolean showRooted = mode == 1;
      if ( (!(showAll || rooted == showRooted)) ||
           (type != searchType) ||
           (!cls.equals(searchCls))) continue;

      handler.handle(addr, rooted, type, size, clsAddr);
    }
  }

  /**
   * A callback that receives the raw record fields of each match, including the class string
   * offset rather than the name.
   */
  abstract static class TypeHandler
  {
    abstract void handle(long addr, boolean rooted, int type, int size, long cls)
      throws IOException;
  }

  ///////////////////////////////////////////////////////////////////////
  // Console
  ///////////////////////////////////////////////////////////////////////

  private void console()
    throws IOException
  {
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    while (true)
    {
      System.out.print("-------------------------------------------------");
      System.out.println("-------------------------------------------------");
      System.out.print("% ");
      String str = in.readLine();
      // A null line means standard input has ended, which ends the console without calling close.
      if (str == null) return;

      try
      {
        int n = str.indexOf(' ');
        if (n == -1)
        {
          if (str.equals("help"))
          {
            System.out.println("    show  <addr> -- display info about node");
            System.out.println("    find  <addr> -- connect a node to its root");
            System.out.println("    child <addr> -- find the nodes having <addr> as a child.");
            System.out.println("    next  <addr> -- show the next 25 nodes.");
            System.out.println("    prev  <addr> -- show the prev 25 nodes.");
            System.out.println("    objects <cls> <mode> -- show all objects of a given class.");
            System.out.println("    arrays  <cls> <mode> -- show all arrays of a given class.");
            System.out.println("    quit         -- quit");
            System.out.println();
            System.out.println("mode: all|rooted|orphan");
          }
          else if (str.equals("quit")) System.exit(0);
          else System.out.println("Invalid command.");
          continue;
        }

        // The command word is the text before the first space, and its arguments come from
        // splitting the whole line on spaces.
        String cmd = str.substring(0, n);
        String[] tokens = TextUtil.split(str, ' ');
        if (cmd.equals("objects") || cmd.equals("arrays"))
        {
          TypeHandler handler = new TypeHandler()
          {
            @Override
            void handle(long addr, boolean rooted, int type, int size, long cls)
              throws IOException
            {
              showNode(addr, rooted, type, size, cls);
            }
          };

          int type = cmd.equals("objects") ? 1 : 2;
          String cls = tokens[1];
          // A missing argument or an unknown class simply yields no matches or an exception.
          // Either way the loop continues, because the catch below prints the trace.
          int mode = HStats.mode(tokens[2]);
          types(handler, type, cls, mode);
          continue;
        }

        // Any other command takes a hexadecimal address. A bad value throws NumberFormatException,
        // which is printed like any other failure.
        long addr = Long.parseLong(tokens[1], 16);

        if (cmd.equals("show"))
          show(addr);
        else if (cmd.equals("find"))
          find(addr);
        else if (cmd.equals("child"))
          child(addr);
        else if (cmd.equals("next"))
          next(addr);
        else if (cmd.equals("prev"))
          prev(addr);
        else
          System.out.println("Invalid command.");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////
  // Utils
  ///////////////////////////////////////////////////////////////////////

  void close()
    throws IOException
  {
    roots.close();
    nodes.close();
    kids.close();
    // The index array is dropped, so any lookup after close fails.
    index = null;
    strings.close();
  }

  static long[] loadIndex(File baseDir)
    throws IOException
  {
    RandomAccessFile raf = new RandomAccessFile(new File(baseDir, "index.dat"), "r");
    // Each entry is an 8-byte offset, so a 24-byte index.dat gives three nodes. Trailing bytes
    // short of a full long are ignored.
    int len = (int)(raf.length() >> 3);
    long[] dex = new long[len];
    for(int i=0; i<len; i++)
      dex[i] = raf.readLong();
    raf.close();
    return dex;
  }

  /////////////////////////////////////////////////////////////////
  // static methods
  /////////////////////////////////////////////////////////////////

  private static void usage()
  {
    System.out.println();
    System.out.println("Usage: HProbe <base_dir>");
    System.out.println();
    System.out.println("   <base_dir> base directory");
    System.out.println("   <heap>     which heap to look at");
    // Exits with status 1, so main never goes on with bad arguments.
    System.exit(1);
  }

  public static void main(String[] args)
    throws Exception
  {
    if (args.length != 2) usage();
    // The heap's numbered subdirectory of the base directory holds its data.
    File baseDir = new File(args[0], args[1]);
    long t0 = System.currentTimeMillis();

    System.out.print("booting...");
    // Opening the files and loading the whole index happens here. The elapsed time and memory use
    // are printed before the console starts.
    HProbe hp = new HProbe(baseDir);
    System.out.println(HBuild.elapsed(t0));
    HBuild.showMem();

    hp.console();
  }

  /////////////////////////////////////////////////////////////////
  // Fields
  /////////////////////////////////////////////////////////////////

  private File baseDir;
  private RandomAccessFile roots;
  private RamFile      nodes;
  private RamFile      kids;
  /**
   * Entry i is the nodes.dat offset of the node with the i-th smallest address. That ordering is
   * what findIndex relies on.
   */
  private long[]       index;
  private RandomAccessFile strings;

  /**
   * Search colours stored in each record's colour byte: white means unvisited, gray means on the
   * stack and black means finished.
   */
  private static final int WHITE = 0;
  private static final int GRAY  = 1;
  private static final int BLACK = 2;

  /**
   * Cleared by dfsInit and set by dfsVisit when the target is reached. findFromEachRoot reads it
   * after every root.
   */
  private boolean success = false;  // used in traversal
  /**
   * dfsVisit resets it for each root, so it counts only the nodes entered from the current root.
   */
  private int visited = 0;          // statistics used in traversal

}
