package com.tridium.platDaemon.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import com.tridium.platform.daemon.BDaemonSession;
import javax.baja.sys.Sys;

/**
 * FipsOptionsHelper remembers, per platform host, whether its system passphrase was last set in FIPS mode (a cookie
 * file in the user home), and tells whether a host is ready for FIPS licences.
 */
public final class FipsOptionsHelper
{
  /** Whether the host runs in FIPS mode; each reason it is not goes to the consumer. */
  public boolean isHostFipsReady(BDaemonSession session, java.util.function.Consumer<HostNotFipsReadyItem> notReady)
  {
    if (session.getHostProperties().isFips()) return true;
    notReady.accept(new HostNotFipsReadyItem(javax.baja.util.Lexicon.make("platDaemon").getText("LicenseManager.sync.fipsNotReady.hostNotFips",
      new Object[] { session.getRemoteAddressString() })));
    return false;
  }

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
