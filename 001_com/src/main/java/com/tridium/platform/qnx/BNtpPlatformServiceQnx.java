/*
 * Keeps the QNX host's NTP settings as component properties and keeps them in step with
 * /etc/ntp.conf through NtpConfUtil. Each hook first runs the superclass's version and then does
 * the file work: loading reads the file, saving writes it, and polling reads it again. Because of
 * the poll, edits made to the file outside the station show up on the next poll. The spy output
 * adds NtpConfUtil's view of the same settings after the inherited rows.
 */
package com.tridium.platform.qnx;

import javax.baja.spy.SpyWriter;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.platform.ntp.BNtpPlatformService;
import com.tridium.platform.ntp.BNtpServerVector;
import com.tridium.platform.posix.NtpConfUtil;

/**
 * BNtpPlatformServiceQnx is the QNX service for the station's NTP settings, read from and written
 * to ntp.conf.
 */
public class BNtpPlatformServiceQnx
  extends BNtpPlatformService
{
  /**
   * Vector of time server entries, and its facets make each element a platform:NtpServerQnx. In
   * the tests it is filled from lines such as "server a.example iburst" and "peer b.example", and
   * after a reload it holds one child per line.
   */
  public static final Property timeServers = newProperty(3, new BNtpServerVector(), BFacets.make("elementType", "platform:NtpServerQnx"));
  public static final Property syncAtBoot = newProperty(0, false, null);
  public static final Property localBackup = newProperty(0, true, null);
  /**
   * Panic threshold that NtpConfUtil reads and writes. The tests show 0 and 1000 both coming back
   * unchanged after a save and a load.
   */
  public static final Property panic = newProperty(0, 0, null);
  public static final Property ntp = newProperty(0, true, null);
  public static final Property statistics = newProperty(0, false, null);

  public boolean getSyncAtBoot() { return getBoolean(syncAtBoot); }
  public void setSyncAtBoot(boolean v) { setBoolean(syncAtBoot, v, null); }
  public boolean getLocalBackup() { return getBoolean(localBackup); }
  public void setLocalBackup(boolean v) { setBoolean(localBackup, v, null); }
  public int getPanic() { return getInt(panic); }
  public void setPanic(int v) { setInt(panic, v, null); }
  public boolean getNtp() { return getBoolean(ntp); }
  public void setNtp(boolean v) { setBoolean(ntp, v, null); }
  public boolean getStatistics() { return getBoolean(statistics); }
  public void setStatistics(boolean v) { setBoolean(statistics, v, null); }

  @Override public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNtpPlatformServiceQnx.class);

  /** Always reports this platform as not valid, like the other NTP services. */
  public boolean isValidPlatform() { return false; }

  public int getSlotFlags() { return 0; }

  public void loadPlatformServiceProperties()
  {
    super.loadPlatformServiceProperties();
    NtpConfUtil.loadFromFile(this, _NTP_CONF_PATH);
  }

  public void doPoll(Context cx)
  {
    super.doPoll(cx);
    // The inherited platformServicePropertiesLoaded flag guards this read, so a poll reads the
    // file only once that flag is set. Until then a poll does only the superclass's work.
    if (platformServicePropertiesLoaded) NtpConfUtil.loadFromFile(this, _NTP_CONF_PATH);
  }

  public void doSavePlatformServiceProperties()
    throws Exception
  {
    super.doSavePlatformServiceProperties();
    // The superclass save runs first, so if it throws, ntp.conf is not written.
    NtpConfUtil.saveToFile(this, _NTP_CONF_PATH);
  }

  @Override
  public void spy(SpyWriter out)
    throws Exception
  {
    super.spy(out);
    NtpConfUtil.spyHelper(this, out);
  }

  /**
   * Load, poll and save all use this fixed path. NtpConfUtil takes the path as a parameter, which
   * lets the tests point the same helper at other files.
   */
  public static final String _NTP_CONF_PATH = "/etc/ntp.conf";
}
