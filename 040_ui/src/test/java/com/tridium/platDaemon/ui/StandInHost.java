package com.tridium.platDaemon.ui;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.tridium.niagarad.DaemonStandIn;
import com.tridium.platform.daemon.BDaemonSession;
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

  /** A zip of one entry (a module jar, a distribution file). */
  public static byte[] zip(String entry, String text) throws Exception
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (ZipOutputStream z = new ZipOutputStream(b)) { z.putNextEntry(new ZipEntry(entry)); z.write(text.getBytes(StandardCharsets.UTF_8)); }
    return b.toByteArray();
  }

  public void close() throws Exception { daemon.close(); }
}
