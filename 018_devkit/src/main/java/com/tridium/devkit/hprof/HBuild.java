/*
 * Converts HPROF ASCII output into binary files, one numbered directory per heap dump. main walks
 * the input line by line: outside a dump it counts stack-trace frames and CPU samples and writes
 * them with dumpTrace. Between HEAP DUMP BEGIN and END it feeds each line to an HBuild instance.
 * That instance writes node records to nodes.dat with their offsets in index.dat and writes each
 * node's following reference lines as a block in kids.dat. It also interns names into strings.dat
 * and gathers roots for roots.dat. After a dump closes, its directory goes to QSort and then
 * HProbe.
 */
package com.tridium.devkit.hprof;

import com.tridium.devkit.util.io.BufferedDataOutput;
import com.tridium.devkit.util.io.NumberCompressor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.baja.nre.util.Array;
import javax.baja.nre.util.IFilter;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BRelTime;

/**
 * HBuild
 */
@SuppressWarnings("unchecked")
public class HBuild
{

////////////////////////////////////////////////////////////////
// Helpers
////////////////////////////////////////////////////////////////

  static String elapsed(long t0)
  {
    return BRelTime.toString(System.currentTimeMillis() - t0);
  }

  static void showMem()
  {
    long free  = Runtime.getRuntime().freeMemory();
    long total = Runtime.getRuntime().totalMemory();
    long used  = total-free;
    System.out.println("showMem: total: " + FM.format(total) + 
                       "; free: "  + FM.format(free) +
                       "; used: "  + FM.format(used));
  }

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  private HBuild(File baseDir) 
    throws IOException
  {
    this.baseDir = baseDir;
    roots   = new BufferedDataOutput(new File(baseDir, "roots.dat"),  true, MB);
    nodes   = new BufferedDataOutput(new File(baseDir, "nodes.dat"),  true, MB);
    kids    = new BufferedDataOutput(new File(baseDir, "kids.dat"),   true, MB);
    index   = new BufferedDataOutput(new File(baseDir, "index.dat"),  true, MB);
    strings = new BufferedDataOutput(new File(baseDir, "strings.dat"),true, MB*5);
  }

////////////////////////////////////////////////////////////////
// Parsing
////////////////////////////////////////////////////////////////

  private void processString(String str)
    throws IOException
  {
    // The line kind is chosen by prefix; a line that is not ROOT, CLS, OBJ or ARR is queued as a
    // reference of the latest node.
    if (str.startsWith("ROOT"))
    {
      // ROOT 12345678
      String[] tokens = TextUtil.split(str, ' ');
      long addr = toAddress(tokens[1]);        
      // rootSet is a TreeSet, so repeated roots are kept once and later written in ascending
      // order.
      rootSet.add(new Long(addr));
    }
    else if (str.startsWith("CLS"))
    {
      // CLS 12345678 name=java/util/Map sz=16, count=13
      saveNode(CLS, parseAddr(str), parseClass(str, "name="), 0);
    }
    else if (str.startsWith("OBJ"))
    {
      // OBJ 12345678 sz=16, count=13, class=java/util/Map@3874ea0e (100.0% of 403f8fff)
      saveNode(OBJ, parseAddr(str), parseClass(str, "class="), parseSize(str));
    }
    else if (str.startsWith("ARR"))
    {
      // ARR 12345678 sz=16, count=3, elem type=java/util/Map (100.0% of 403f8fff)
      saveNode(ARR, parseAddr(str), parseClass(str, "elem type="), parseSize(str));
    }
    else
    {
      kidArray.add(str);
    }
  }

  /**
   * Flushes the previous node's queued kids first, which makes kids.length() below the start of
   * this node's own block; on the first node kidArray is only created.
   */
  private void saveNode(int type, long addr, String cls, int size)
    throws IOException
  {
    if (kidArray == null) 
      kidArray = new Array(String.class);
    else
      saveKids();    

    // index.dat gets one long per node, the offset of its record in nodes.dat, so a node can be
    // found by position without reading the records before it.
    index.writeLong(nodes.length());                   // index
    NumberCompressor.writeLong(nodes, addr);           // addr
    NumberCompressor.writeLong(nodes, kids.length());  // kidsOffset
    // numKids is written as 0; the real count is the first value of the node's block in kids.dat.
    nodes.writeByte(0);                                // numKids
    nodes.writeBoolean(false);                         // finalized
    nodes.writeByte(type);                             // node type
    NumberCompressor.writeInt(nodes, size);            // size
    NumberCompressor.writeLong(nodes, writeString(cls)); // cls
  }

  /**
   * Parses the second space-separated token as hex; "OBJ 1a2b sz=16, ..." gives 6699.
   */
  long parseAddr(String str)
  {
    String[] tokens = TextUtil.split(str, ' ');
    return toAddress(tokens[1]);        
  }

  /**
   * Reads the digits between "sz=" and the next comma; "sz=16, count=13" gives 16.
   */
  private int parseSize(String str)
  {
    int start = str.indexOf("sz=")+3;
    int end   = str.indexOf(",", start);
    return Integer.parseInt(str.substring(start, end));
  }

  /**
   * Takes the text after prefix up to the next ')', then cuts it at '@' and at ','; for the OBJ
   * sample, "java/util/Map@3874ea0e (100.0% of 403f8fff" becomes "java/util/Map". A ')' must
   * follow the prefix or substring throws.
   */
  private String parseClass(String str, String prefix)
  {
    int start = str.indexOf(prefix)+prefix.length();
    int end   = str.indexOf(")", start);
    String cls = str.substring(start, end);
    int at = cls.indexOf("@");
    if (at != -1) cls = cls.substring(0, at);
    at = cls.indexOf(",");
    if (at != -1) cls = cls.substring(0, at);
    return cls;
  }

  /**
   * Writes the queued lines as one block: the count, then each address, then each name offset, in
   * queue order. The last tab splits name from hex address, so "\tnext\t1a2b" gives "next" and
   * 6699. An empty queue writes just a count of 0.
   */
  private void saveKids()
    throws IOException
  {
    if (kidArray == null) return;
    int num = kidArray.size();
    NumberCompressor.writeInt(kids, num);
    if (num == 0) return;

    // first parse the names and addresses
    String[] name = new String[num];
    long[] addr = new long[num];
    for(int i=0; i<kidArray.size(); ++i)
    {  
      String str = (String)kidArray.get(i);
      int tab = str.lastIndexOf('\t');
      name[i] = str.substring(0, tab).trim();
      addr[i] = toAddress(str.substring(tab+1));
    } 

    // then write the addresses
    for(int i=0; i<kidArray.size(); ++i) 
      NumberCompressor.writeLong(kids, addr[i]);

    // then write the names
    for(int i=0; i<kidArray.size(); ++i) 
      NumberCompressor.writeLong(kids, writeString(name[i]));

    kidArray.clear();
  }

  /**
   * Interns str: the first time, it is appended to strings.dat and its start offset is remembered;
   * later calls return that offset without writing. The map belongs to one HBuild, so each heap
   * directory has its own strings.
   */
  private long writeString(String str)
    throws IOException
  {
    Long val = stringMap.get(str);
    if (val == null)
    {
      long offset = strings.length();
      stringMap.put(str, new Long(offset));
      strings.writeUTF(str);
      return offset; 
    }		
    else
    {
      return val.longValue();
    }
  }

  private long toAddress(String str)
  {
    return Long.parseLong(str, 16);
  }

  /**
   * Roots are written only here, once rootSet holds each ROOT line of the dump; then the five
   * files are closed.
   */
  private void close()
    throws IOException
  {
    Iterator<Long> it = rootSet.iterator();
    while(it.hasNext())
    {
      Long r = it.next();
      roots.writeLong(r);
    }
    roots.close();
    nodes.close();
    kids.close();
    index.close();
    strings.close();

    stringMap = null;	
  }

  /**
   * compareTo returns the other count minus this one, so larger counts sort first: counts 3 and 7
   * order as 7, 3.
   */
  static class Trace implements Comparable<Trace>
  {
    Trace(String cls, int num)
    {
      this.cls = cls;
      this.num = num;
    }

    public int compareTo(Trace t)
    {
      return t.num - num;
    }

    String cls;
    int num;
  }

  /**
   * Writes a name-to-count map into the directory numbered heapCount, creating it if needed: a UTF
   * name, then a compressed count, highest count first. samples.dat passes sampleCount here, so it
   * uses the same numbered directories as heaps.
   */
  private static void dumpTrace(File baseDir, String name, Map<String, Integer> traces, int heapCount)
    throws IOException
  {
    File hf = new File(baseDir, Integer.toString(heapCount));
    if (!hf.exists()) hf.mkdir();

    Trace[] arr = new Trace[traces.size()]; 
    Iterator<String> it = traces.keySet().iterator();
    int idx = 0;
    while(it.hasNext())
    {
      String cls = it.next();
      Integer num = traces.get(cls);
      arr[idx++] = new Trace(cls, num.intValue());
    }
    Arrays.sort(arr);
    BufferedDataOutput buf = new BufferedDataOutput(new File(hf, name), true, 1048576);
    for(int i=0; i<arr.length; ++i)
    {
      buf.writeUTF(arr[i].cls);
      NumberCompressor.writeInt(buf, arr[i].num);
    }
    buf.close();
  }

  static DecimalFormat FM = new DecimalFormat("###,###,###,###,###");

  static final int MB  = 1048576;
  /**
   * Type codes stored in the node type byte of nodes.dat.
   */
  static final int CLS = 0;
  static final int OBJ = 1;
  static final int ARR = 2;

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private File baseDir;
  private BufferedDataOutput roots;
  private BufferedDataOutput nodes;
  private BufferedDataOutput kids;
  private BufferedDataOutput index;
  private BufferedDataOutput strings;

  private Map<String,Long> stringMap = new HashMap<String,Long>();
  private Array kidArray;	
  private Set<Long> rootSet = new TreeSet<Long>();

////////////////////////////////////////////////////////////////
// Main/Usage
////////////////////////////////////////////////////////////////

  private static void usage()
  {
    System.out.println();
    System.out.println("Usage: HBuild <heap_file> <base_dir>"); 
    System.out.println(); 
    System.out.println("   <heap_file>  File containing HPROF ascii output");
    System.out.println("   <base_dir> base directory"); 
    System.exit(1);
  }

  public static void main(String[] args)
    throws Exception
  {
    if (args.length != 2) usage();
    File heapFile = new File(args[0]);
    File baseDir = new File(args[1]);
    if (!heapFile.exists()) throw new IllegalStateException(heapFile + " does not exist.");
    if (!baseDir.exists())  throw new IllegalStateException(baseDir + " does not exist.");
    File[] kids = baseDir.listFiles();
    // The base directory must be empty because numbered directories and their files are created
    // inside it.
    if (kids != null && kids.length > 0) throw new IllegalStateException(baseDir + " is not empty.");

    System.out.println();
    long t1 = System.currentTimeMillis();

    BufferedReader in = null;
    try
    {
      in = new BufferedReader(new FileReader(heapFile));
      boolean insideDump = false;
      Map<String, Integer> traces = null;
      Map<String, Integer> samples = null;
      int heapCount = 0;
      int sampleCount = 0;
      HBuild hb = null;
      File hf = null;
      long t0 = 0;
      for(String str=in.readLine(); str!=null; str=in.readLine())
      { 
        // Inside a dump every line goes to the builder, so the checks below wait until HEAP DUMP
        // END.
        if (insideDump)
        {
          if (str.startsWith("HEAP DUMP END"))
          {
            // saveKids must run before close to write the last node's kids, since no later node
            // header will flush them.
            heapCount++;
            hb.saveKids();
            hb.close();
            hb = null;

            System.gc();
            System.out.println(elapsed(t0));


            // The finished directory goes to QSort and then HProbe, with System.gc between steps,
            // before the next input line is read.
            QSort qs = new QSort(hf);            
            qs.sort();
            qs = null;

            System.gc();

            t0 = System.currentTimeMillis();
            System.out.print("Booting stat generator...");
            HProbe hp = new HProbe(hf);
            System.out.println(elapsed(t0));

            hp.mark(); 
            hp.genStats(); 
            hp.close();
  
            System.gc();

            System.out.println();
            insideDump = false;
          } 
          else
          {
            hb.processString(str);
          }
        }      
        else if (str.startsWith("HEAP DUMP BEGIN"))
        {
          // At least one TRACE line must come before a dump, else IllegalStateException; traces
          // gathered since the previous dump go to this dump's trace.dat and are then reset.
          if (traces == null) throw new IllegalStateException();
          dumpTrace(baseDir, "trace.dat", traces, heapCount);
          traces = null;
          System.out.print("==========================================");
          System.out.println("==========================================");
          System.out.println("Heap " + heapCount);
          System.out.println();
          insideDump = true;
          hf = new File(baseDir, Integer.toString(heapCount));
          if (!hf.exists()) hf.mkdir();
          hb = new HBuild(hf);
          System.out.print("Reading...");
          t0 = System.currentTimeMillis();
        }
        else if (str.startsWith("CPU SAMPLES BEGIN"))
        {
          samples = new HashMap<String,Integer>();
          // The header line after CPU SAMPLES BEGIN is read and dropped so it is not parsed as a
          // row.
          in.readLine();  // skip header line
        }
        else if (str.startsWith("CPU SAMPLES END"))
        {
          dumpTrace(baseDir, "samples.dat", samples, sampleCount++);
          samples = null;
        }
        else if (samples != null)
        {
          // Every line between the sample markers lands here, ahead of the TRACE checks. After
          // empty tokens are removed, the fourth token is the count and the sixth the name: "1
          // 10.00% 10.00% 5 300001 a.B.c" adds 5 to "a.B.c".
          Array parts = new Array(TextUtil.split(str, ' '));
          parts = parts.filter(new IFilter()
          {
            public boolean accept(Object obj)
            {
              String x = (String)obj;
              return x.length() > 0;
            }
               
          });
          String cls = (String)parts.get(5);
          int count  = Integer.parseInt((String)parts.get(3));
          Integer num = samples.get(cls);
          if (num == null)         
            samples.put(cls, new Integer(count));
          else
            samples.put(cls, new Integer(num.intValue()+count));          
        }
        else if (str.startsWith("TRACE"))
        {
          if (traces == null) traces = new HashMap<String,Integer>(); 
        }
        else if (str.length() > 1 && str.charAt(0) == '\t' && traces != null) // stack trace entry
        {
          // parse class name
          String cls = str.substring(1);
          // Text before '(' is the key, so "\ta.B.c(B.java:10)" adds 1 to "a.B.c".
          int paren = cls.indexOf('(');
          if (paren != -1) cls = cls.substring(0, paren);
       
          // get-and-inc entry for class          
          Integer num = traces.get(cls);
          if (num == null)         
            traces.put(cls, new Integer(1));
          else
            traces.put(cls, new Integer(num.intValue()+1));
        }
      }
    } 
    finally
    {
      if (in != null) in.close();
    }
    System.out.println();
    System.out.println("Total time: " + elapsed(t1));
    showMem();
  }

}
