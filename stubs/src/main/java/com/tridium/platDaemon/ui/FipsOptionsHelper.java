// Stand-in for the host framework: remembers, per platform host, whether its system passphrase was last set in FIPS mode (a cookie file in the user home).
package com.tridium.platDaemon.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import com.tridium.platform.daemon.BDaemonSession;
import javax.baja.sys.Sys;

public final class FipsOptionsHelper
{
  public static FipsOptionsHelper getInstance() { return INSTANCE; }

  /** The FIPS flag last stored for the session's host (the local default when null). */
  public synchronized boolean checkFipsOption(BDaemonSession session)
  {
    return Boolean.parseBoolean(load().getProperty(key(session), "false"));
  }

  public synchronized void updateSystemPassphraseCookie(boolean fips, BDaemonSession session) throws Exception
  {
    Properties p = load();
    p.setProperty(key(session), String.valueOf(fips));
    file().getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file())) { p.store(out, null); }
  }

  private static String key(BDaemonSession session) { return session == null ? "default" : session.getAddressString(); }

  private static File file() { return new File(Sys.getNiagaraUserHome(), "fipsOptions.properties"); }

  private static Properties load()
  {
    Properties p = new Properties();
    if (file().isFile())
      try (InputStream in = new FileInputStream(file())) { p.load(in); } catch (Exception e) { }
    return p;
  }

  private static final FipsOptionsHelper INSTANCE = new FipsOptionsHelper();
}
