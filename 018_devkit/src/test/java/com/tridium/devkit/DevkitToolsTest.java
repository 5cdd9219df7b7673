/*
 * Runs each devkit command-line tool through its main, or in a fresh JVM, on input built in the
 * test, and checks what it prints or writes. Sources compiled here with the system compiler feed
 * the class file reader and the stub jar maker; a small text heap dump feeds the heap database
 * builder and its two query tools; pages served by a local HTTP server feed the class heap diff;
 * and the time zone generator runs as a child process. captureOut swaps both System.out and
 * System.in so tools that read commands from standard input can be scripted.
 */
package com.tridium.devkit;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.devkit.bajadoc.LexicalException;
import com.tridium.devkit.bajadoc.Tokenizer;
import com.tridium.devkit.disassemble.ClassFile;
import com.tridium.devkit.disassemble.util.NewJarStub;
import com.tridium.devkit.hprof.HBuild;
import com.tridium.devkit.hprof.HProbe;
import com.tridium.devkit.hprof.HStats;
import com.tridium.devkit.hprof.StampFactory;
import com.tridium.devkit.jprof.JDiff;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The devkit's command-line tools, each run through its main on input made here. */
class DevkitToolsTest
{
  @TempDir Path tmp;

  /**
   * Members of each access level, a constant, a long field with an initializer, a throws clause
   * and a static method, so the round trip and the stub maker meet fields and methods of every
   * kind; the stub is expected to keep all but the private secret and hidden.
   */
  static final String WIDGET =
    "package demo;\n" +
    "public class Widget {\n" +
    "  public static final int SIZE = 4;\n" +
    "  protected long total = 7L;\n" +
    "  private double secret = 2.5;\n" +
    "  public Widget() { }\n" +
    "  public int size(int a, long b, String c) { return a + (int)b + c.length(); }\n" +
    "  protected String name() throws java.io.IOException { return \"w\" + total; }\n" +
    "  private void hidden() { secret = secret * 2; }\n" +
    "  public static double half(double d) { return d / 2; }\n" +
    "}\n";

  /** Compiles the source to an old-style class file (no branches, so no stack map). */
  private Path compile(String name, String src) throws IOException
  {
    Path dir = Files.createDirectories(tmp.resolve("src"));
    Path file = dir.resolve(name + ".java");
    Files.writeString(file, src);
    Path out = Files.createDirectories(tmp.resolve("cls"));
    // Targets release 8 and adds debug tables with -g, so those attributes are read and written
    // back too; any compile error fails the test at once.
    int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-g", "-nowarn",
      "-d", out.toString(), file.toString());
    assertEquals(0, rc);
    // The sources declare package demo, so the class lands under a demo folder.
    return out.resolve("demo").resolve(name + ".class");
  }

  private static String captureOut(ThrowingRunnable r, String stdin) throws Exception
  {
    PrintStream oldOut = System.out;
    InputStream oldIn = System.in;
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bo, true, StandardCharsets.UTF_8));
    // Commands for the interactive tools arrive as one string of lines on stdin; both streams are
    // restored in finally.
    System.setIn(new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
    try { r.run(); }
    finally { System.setOut(oldOut); System.setIn(oldIn); }
    return bo.toString(StandardCharsets.UTF_8);
  }

  /**
   * Lets lambdas and method references given to captureOut throw checked exceptions; the host test
   * uses it as well.
   */
  interface ThrowingRunnable { void run() throws Exception; }

////////////////////////////////////////////////////////////////
// Class files
////////////////////////////////////////////////////////////////

  @Test
  void classFileReadsAndWritesBackTheSameBytes() throws Exception
  {
    byte[] in = Files.readAllBytes(compile("Widget", WIDGET));
    ClassFile cf = ClassFile.read(new DataInputStream(new ByteArrayInputStream(in)));
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    cf.write(new DataOutputStream(bo));
    // Writing must reproduce the input byte for byte, so every pool entry, attribute and length
    // read has to be kept exactly.
    assertArrayEquals(in, bo.toByteArray());

    String pool = captureOut(cf::compactPool, "");
    // size is the name of one of Widget's methods, so its name string must be in the listed pool.
    assertTrue(pool.contains(":U \"size\"}"), pool);
    // the entries that the bytecode uses are listed too
    assertTrue(pool.contains(":MR {"), pool);
    assertTrue(pool.contains(":FR {"), pool);
  }

  @Test
  void compactPoolListsTheEntriesOfRuntimeAnnotations() throws Exception
  {
    // The annotation has runtime retention, so its type descriptor and the value hello are held
    // only through the class's annotation attribute, which the listing must reach.
    byte[] in = Files.readAllBytes(compile("Tagged",
      "package demo; @Tagged.Tag(\"hello\") public class Tagged {\n" +
      "  @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) @interface Tag { String value(); } }"));
    ClassFile cf = ClassFile.read(new DataInputStream(new ByteArrayInputStream(in)));
    String pool = captureOut(cf::compactPool, "");
    assertTrue(pool.contains(":U \"Ldemo/Tagged$Tag;\"}"), pool);
    assertTrue(pool.contains(":U \"hello\"}"), pool);
  }

  @Test
  void classFileWithAStackMapIsRefused() throws Exception
  {
    // The conditional expression compiles to a branch, which gives the method a stack map; reading
    // must fail with IllegalStateException.
    byte[] in = Files.readAllBytes(compile("Branch",
      "package demo; public class Branch { int f(int a) { return a > 0 ? 1 : 2; } }"));
    assertThrows(IllegalStateException.class, () -> ClassFile.read(new DataInputStream(new ByteArrayInputStream(in))));
  }

  @Test
  void newJarStubKeepsTheApiAndReplacesBodies() throws Exception
  {
    Path cls = compile("Widget", WIDGET);
    Path in = tmp.resolve("in.jar"), out = tmp.resolve("out.jar");
    try (JarOutputStream j = new JarOutputStream(Files.newOutputStream(in)))
    {
      j.putNextEntry(new JarEntry("demo/Widget.class"));
      j.write(Files.readAllBytes(cls));
      j.putNextEntry(new JarEntry("demo/readme.txt"));
      j.write("x".getBytes());
    }
    // The stub maker prints as it runs; the output is caught only to keep it off the console.
    captureOut(() -> NewJarStub.main(new String[] { in.toString(), out.toString() }), "");

    List<String> names = new ArrayList<>();
    ClassFile cf = null;
    try (JarInputStream j = new JarInputStream(Files.newInputStream(out)))
    {
      // Reading from the jar stream reads the current entry alone; cf ends as the last class read,
      // which the next check shows is the only entry, so readme.txt is dropped.
      for (JarEntry e = j.getNextJarEntry(); e != null; e = j.getNextJarEntry())
      {
        names.add(e.getName());
        cf = ClassFile.read(new DataInputStream(j));
      }
    }
    assertEquals(List.of("demo/Widget.class"), names);
    List<String> members = new ArrayList<>();
    for (int i = 0; i < cf.fields.size(); i++) members.add(cf.fields.getMember(i).name.val);
    for (int i = 0; i < cf.methods.size(); i++) members.add(cf.methods.getMember(i).name.val);
    // The private field secret and method hidden are left out; fields come first, then methods,
    // each in declaration order, with the constructor as <init>.
    assertEquals(List.of("SIZE", "total", "<init>", "size", "name", "half"), members);

    // code compiled against the stubs still inlines the constant and sees the throws clause
    Path stubs = tmp.resolve("stubs");
    try (JarInputStream j = new JarInputStream(Files.newInputStream(out)))
    {
      j.getNextJarEntry();
      Files.createDirectories(stubs.resolve("demo"));
      Files.write(stubs.resolve("demo/Widget.class"), j.readAllBytes());
    }
    Path user = tmp.resolve("User.java");
    // Compiling User against the stub alone checks that SIZE, name and size keep signatures other
    // code can use.
    Files.writeString(user, "class User extends demo.Widget { int f() throws java.io.IOException { name(); return SIZE + size(1, 2L, \"\"); } }");
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", stubs.toString(),
      "-d", tmp.resolve("user").toString(), user.toString()));
  }

  @Test
  void stampFactoryMakesAnEmptyLoadableClass() throws Exception
  {
    // The class is made on request under the given name; it must extend Object and create an
    // instance through a no-argument constructor.
    Class<?> c = new StampFactory().loadClass("demo.Ghost");
    assertEquals("demo.Ghost", c.getName());
    assertEquals(Object.class, c.getSuperclass());
    assertEquals(c, c.getDeclaredConstructor().newInstance().getClass());
  }

////////////////////////////////////////////////////////////////
// Tokenizer
////////////////////////////////////////////////////////////////

  @Test
  void tokenizerPrintsTokensByLine() throws Exception
  {
    Path f = tmp.resolve("A.java");
    Files.writeString(f, "package p;\n/** Doc\n * more */\npublic class A { int[] x = \"s{\"; } // c\n");
    String out = captureOut(() -> Tokenizer.main(new String[] { f.toString() }), "");
    // Keywords and punctuation print as they are, names as identifier(...), = as symbol(=), the
    // string as literal, and the doc comment with its leading stars removed.
    assertEquals("\n[1] package identifier(p) ;\n[2] javadoc(Doc\n more)\n" +
      "[4] public class identifier(A) { int [ ] identifier(x) symbol(=) literal ; }\n", out.replace("\r", ""));
  }

  @Test
  void tokenizerEndsAtALineCommentWithNoLineBreak() throws Exception
  {
    Path f = tmp.resolve("C.java");
    // No line break follows the comment, so the tokenizer must stop at the end of the text instead
    // of waiting for one.
    Files.writeString(f, "int x; // c");
    String out = captureOut(() -> Tokenizer.main(new String[] { f.toString() }), "");
    assertEquals("\n[1] int identifier(x) ;\n", out.replace("\r", ""));
  }

  @Test
  void tokenizerRejectsAnUnterminatedString()
  {
    Tokenizer t = new Tokenizer("B.java", "x = \"abc".toCharArray());
    // Pulling tokens until null must throw first, since the string never closes.
    assertThrows(LexicalException.class, () -> { while (t.next() != null) { } });
  }

////////////////////////////////////////////////////////////////
// Heap dumps
////////////////////////////////////////////////////////////////

  static final String HEAP =
    "JAVA PROFILE 1.0.1\n\nTRACE 300001:\n\tjava.lang.Object.<init>(Object.java:20)\n\tdemo.Main.main(Main.java:5)\n" +
    "TRACE 300002:\n\tjava.lang.Object.<init>(Object.java:20)\n" +
    "HEAP DUMP BEGIN (6 objects, 104 bytes)\n" +
    "ROOT 1a00 (kind=<thread>, id=200001, trace=300001)\n" +
    "CLS 1b00 (name=demo/Main, trace=300001)\n\tsuper\t\t1b10\n" +
    "OBJ 1c00 (sz=16, trace=300001, class=demo/Main@1b00)\n\tnext\t\t1c10\n\tname\t\t1d00\n" +
    "OBJ 1a00 (sz=32, trace=300001, class=java/lang/Thread@1b20)\n\ttarget\t\t1c00\n" +
    "OBJ 1c10 (sz=16, trace=300001, class=demo/Main@1b00)\n" +
    "OBJ 1c20 (sz=16, trace=300001, class=demo/Main@1b00)\n\tnext\t\t1c10\n" +
    "ARR 1d00 (sz=24, trace=300001, nelems=3, elem type=char[]@1e00)\n" +
    "HEAP DUMP END\n" +
    "CPU SAMPLES BEGIN (total = 10)\nrank   self  accum   count trace method\n" +
    "   1 60.00% 60.00%       6 300001 java.lang.Object.wait\n" +
    "   2 40.00% 100.00%      4 300002 demo.Main.run\nCPU SAMPLES END\n";

  /**
   * Writes HEAP to a file and builds its database under tmp/db in this JVM; the queries then name
   * that heap as 0.
   */
  private Path buildHeap() throws Exception
  {
    Path heap = tmp.resolve("heap.txt");
    Files.writeString(heap, HEAP);
    Path db = Files.createDirectories(tmp.resolve("db"));
    captureOut(() -> HBuild.main(new String[] { heap.toString(), db.toString() }), "");
    return db;
  }

  @Test
  void hbuildWritesTheHeapDatabase() throws Exception
  {
    // as the README runs it: a fresh JVM, whose first host type loads the registry
    Path heap = Files.writeString(tmp.resolve("heap.txt"), HEAP), db = Files.createDirectories(tmp.resolve("db"));
    // Standard error is merged into the read output so a nonzero exit shows its reason in the
    // failure message.
    Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
      System.getProperty("java.class.path"), HBuild.class.getName(), heap.toString(), db.toString()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor(), out);
    for (String f : new String[] { "roots", "nodes", "kids", "index", "strings", "stats", "trace", "samples" })
      assertTrue(Files.exists(db.resolve("0").resolve(f + ".dat")), f);
    // The dump holds six nodes, one class, four objects and one array, at eight index bytes each.
    assertEquals(6 * 8, Files.size(db.resolve("0/index.dat")));

    // a base directory that is not empty is refused
    assertThrows(IllegalStateException.class,
      () -> HBuild.main(new String[] { tmp.resolve("heap.txt").toString(), db.toString() }));
  }

  @Test
  void hprobeShowsFindsAndListsNodes() throws Exception
  {
    Path db = buildHeap();
    // The script shows 1c00, finds the path to 1c10, lists its parents and the nodes after it,
    // lists orphaned demo/Main objects, then asks for a node that does not exist.
    String out = captureOut(() -> HProbe.main(new String[] { db.toString(), "0" }),
      "show 1c00\nfind 1c10\nchild 1c10\nnext 1c10\nobjects demo/Main orphan\nshow 9999\n");
    // show: the node and its kids, the rooted ones marked
    assertTrue(out.contains("% * OBJ 1c00 sz=16 demo/Main\n        next:  * OBJ 1c10 sz=16 demo/Main\n        name:  * ARR 1d00 sz=24 char[]\n"), out);
    // find: the path from the root to the node
    assertTrue(out.contains("* OBJ 1a00 sz=32 java/lang/Thread\n* OBJ 1c00 sz=16 demo/Main\n* OBJ 1c10 sz=16 demo/Main\nSUCCEEDED"), out);
    // child: the parents of the node, rooted or not
    assertTrue(out.contains("% * OBJ 1c00 sz=16 demo/Main\n- OBJ 1c20 sz=16 demo/Main\n"), out);
    // next: the node and those after it in address order
    assertTrue(out.contains("% * OBJ 1c10 sz=16 demo/Main\n- OBJ 1c20 sz=16 demo/Main\n* ARR 1d00 sz=24 char[]\n"), out);
    // Only 1c20 is a demo/Main node that nothing points at; it points at 1c10 but no root reaches
    // it.
    assertTrue(out.contains("% - OBJ 1c20 sz=16 demo/Main\n"), out);
    assertTrue(out.contains("No such node exists."), out);
  }

  @Test
  void hstatsAnswersItsCommands() throws Exception
  {
    Path db = buildHeap();
    String out = captureOut(() -> HStats.main(new String[] { db.toString() }),
      "summary\nstats 0 all size\nsamples 0 1 true\n");
    // The 104 bytes of the dump split into 88 for the thread 1a00 and the nodes it reaches, 1c00,
    // 1c10 and 1d00 (32+16+16+24), and 16 for 1c20.
    assertTrue(out.contains("Heap 0:       1         6        0          104           88           16"), out);
    // demo/Main has three 16-byte objects, 48 bytes; Thread has one of 32.
    assertTrue(out.contains("         48           3 demo/Main\n         32           1 java/lang/Thread\n"), out);
    // The sample counts 6 and 4 come from the CPU SAMPLES section.
    assertTrue(out.contains("          6 java.lang.Object.wait\n          4 demo.Main.run\n"), out);
  }

////////////////////////////////////////////////////////////////
// Class heap pages
////////////////////////////////////////////////////////////////

  @Test
  void jdiffWritesTheDeltasOfTwoPages() throws Exception
  {
    // Each row puts the class in a link and wraps the numbers in labels and spaces, so the diff
    // must pull out the bare numbers; header rows use th cells instead.
    String row = "<tr><td><a href='/c'>%s</a></td><td>n=<br>%d</td><td>b=<br> %d </td></tr>\n";
    String before = "<html><body><table>\n<tr><th>Class</th><th>Instances</th><th>Bytes</th></tr>\n"
      + String.format(row, "java.lang.String", 10, 240) + String.format(row, "demo.Main", 3, 48) + "</table></body></html>";
    String after = "<html><body><table>\n<tr><th>Class</th></tr>\n"
      + String.format(row, "java.lang.String", 25, 600) + "</table></body></html>";
    // Port 0 lets the system pick a free loopback port; each context answers with its page and
    // status 200.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    for (String[] p : new String[][] { { "/before", before }, { "/after", after } })
      server.createContext(p[0], x -> { byte[] b = p[1].getBytes(); x.sendResponseHeaders(200, b.length); x.getResponseBody().write(b); x.close(); });
    server.start();
    try
    {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      Path csv = tmp.resolve("diff.csv");
      JDiff.main(new String[] { base + "/before", base + "/after", csv.toString() });
      List<String> lines = Files.readAllLines(csv);
      assertEquals("Class, Instances Before, Instances After, Instance Delta, Bytes Before, Bytes After, Bytes Delta", lines.get(0));
      // demo.Main is missing from the after page, so it counts as 0 there: 3 to 0 gives -3 and 48
      // to 0 gives -48; String gives 25-10 = 15 and 600-240 = 360. Rows are compared as a set, so
      // their order is not checked.
      assertEquals(Set.of("java.lang.String, 10, 25, 15, 240, 600, 360", "demo.Main, 3, 0, -3, 48, 0, -48"),
        new HashSet<>(lines.subList(1, lines.size())));
    }
    finally { server.stop(0); }
  }

////////////////////////////////////////////////////////////////
// Time zones
////////////////////////////////////////////////////////////////

  @Test
  void timeZoneGenWritesTheJdkZones() throws Exception
  {
    Path f = tmp.resolve("timezones.txt");
    // The --add-opens flags give the child JVM reflective access into java.util and
    // sun.util.calendar; its output goes to a log file.
    Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
      "--add-opens", "java.base/java.util=ALL-UNNAMED", "--add-opens", "java.base/sun.util.calendar=ALL-UNNAMED",
      "-cp", System.getProperty("java.class.path"), "com.tridium.devkit.util.TimeZoneGen", f.toString())
      .redirectErrorStream(true).redirectOutput(tmp.resolve("log.txt").toFile()).start();
    assertEquals(0, p.waitFor());
    List<String> lines = Files.readAllLines(f);
    // Lines use the id and nine-number layout that ImportR2Timezones reads in the host test; a
    // zone without daylight time has zeros after its offset.
    assertTrue(lines.contains("Asia/Tokyo|32400000|0|0|0|0|0|0|0|0"), lines.toString());
    assertTrue(lines.contains("America/New_York|-18000000|2|2|1|7200000|10|1|1|7200000"));
    // half hour savings are left out
    assertTrue(lines.stream().noneMatch(l -> l.startsWith("Australia/Lord_Howe|")));
  }

  @Test
  void timeZoneGenFailsWhenTheFileCannotBeWritten() throws Exception
  {
    // The folder none does not exist, so the file cannot be created and the child must exit with
    // status 1.
    Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
      "-cp", System.getProperty("java.class.path"), "com.tridium.devkit.util.TimeZoneGen", tmp.resolve("none/timezones.txt").toString())
      .redirectErrorStream(true).redirectOutput(tmp.resolve("log.txt").toFile()).start();
    assertEquals(1, p.waitFor());
  }
}
