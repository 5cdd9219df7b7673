package com.tridium.platDaemon.ui;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.tridium.niagarad.DaemonStandIn;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.sys.Boot;
import javax.baja.naming.BHost;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.Sys;

/** The daemon stand-in over a folder of its own, and this machine's install home (modules/, sw/), for 040's tests. */
public final class StandInHost implements AutoCloseable
{
  public final Path dir, home;
  public final DaemonStandIn daemon;

  public StandInHost(String name) throws Exception
  {
    Sys.getRegistry();
    dir = Files.createTempDirectory("daemon" + name);
    home = Files.createTempDirectory("home" + name);
    System.setProperty("niagara.home", home.toString());
    System.setProperty("niagara.user.home", home.toString());
    Files.createDirectories(dir.resolve("modules"));
    Files.createDirectories(home.resolve("modules"));
    Files.createDirectories(home.resolve("sw"));
    daemon = new DaemonStandIn(0, dir.toFile(), "admin", "Secret123");
  }

  /** A session logged in to the stand-in, its host properties loaded. */
  public BDaemonSession login() throws Exception
  {
    BDaemonSession s = BDaemonSession.makeIgnoringCache(new BHost("127.0.0.1"), daemon.getPort());
    s.setCredentials(new BUsernameAndPassword("admin", "Secret123"), true);
    s.updateHostProperties();
    return s;
  }

  /**
   * Runs the lines in the station shell as a user types them, logged in to the daemon as the shell logs in to a platform
   * ord; what the shell and the dialogs it opens print goes to out.
   */
  public static void shell(PrintStream out, String... lines)
  {
    PrintStream stdout = System.out;
    System.setProperty("niagara.daemon.user", "admin");
    System.setProperty("niagara.daemon.password", "Secret123");
    System.setOut(out);
    try { for (String line : lines) Boot.command(line, out); }
    finally
    {
      System.setOut(stdout);
      System.clearProperty("niagara.daemon.user");
      System.clearProperty("niagara.daemon.password");
    }
  }

  /** Runs the lines in the station shell, as a user types them; gives what it and its dialogs print. */
  public static String shell(String... lines)
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    shell(new PrintStream(b, true, StandardCharsets.UTF_8), lines);
    return b.toString(StandardCharsets.UTF_8);
  }

  /** The ord of the platform administration view on this daemon, as the shell opens it. */
  public String adminView() { return "view ip:127.0.0.1|platform:" + daemon.getPort() + "|view:platDaemon:PlatformAdministration"; }

  /** A zip of one entry (a module jar, a distribution file). */
  public static byte[] zip(String entry, String text) throws Exception
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (ZipOutputStream z = new ZipOutputStream(b)) { z.putNextEntry(new ZipEntry(entry)); z.write(text.getBytes(StandardCharsets.UTF_8)); }
    return b.toByteArray();
  }

  public void close() throws Exception { daemon.close(); }
}
