// Stand-in for the host framework: the platform provider of this machine. It reads this Linux
// machine (/proc, file stores, network interfaces); it writes the hosts file and network settings
// to files under <niagara.home>/etc, since a stand-in must not change the machine itself.
package com.tridium.nre.platform;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.baja.sys.Sys;

public final class PlatformUtil
{
  public static IPlatformProvider getPlatformProvider() { return PROVIDER; }

  /** This machine is no vendor hardware. */
  public static boolean isTridiumPlatform() { return false; }

  private static File etc(String name) { return new File(Sys.getNiagaraHome(), "etc" + File.separator + name); }

  private static final IPlatformProvider PROVIDER = new IPlatformProvider()
  {
    public boolean isEmbedded() { return false; }

    public String getNetworkSettingsXML() throws Exception
    {
      File saved = etc("network.xml");
      if (saved.exists()) return Files.readString(saved.toPath());
      StringBuilder s = new StringBuilder("<hostSettings hostName=\"").append(InetAddress.getLocalHost().getHostName()).append("\" isReadonly=\"false\">\n<adapters>\n");
      for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
      {
        String v4 = "", mask = "", v6 = "";
        for (InterfaceAddress a : n.getInterfaceAddresses())
        {
          if (a.getAddress() instanceof java.net.Inet4Address && v4.isEmpty()) { v4 = a.getAddress().getHostAddress(); mask = mask(a.getNetworkPrefixLength()); }
          else if (a.getAddress() instanceof java.net.Inet6Address && v6.isEmpty()) v6 = a.getAddress().getHostAddress().replaceAll("%.*", "");
        }
        s.append("<adapter id=\"").append(n.getName()).append("\" description=\"").append(n.getDisplayName())
         .append("\" isAdapterEnabled=\"").append(n.isUp()).append("\" isDhcpEnabled=\"false\" ipAddress=\"").append(v4)
         .append("\" subnetMask=\"").append(mask).append("\" isIpv6Enabled=\"").append(!v6.isEmpty())
         .append("\" isIpv6DhcpEnabled=\"false\" ipv6Address=\"").append(v6).append("\" isReadonly=\"").append(n.isLoopback()).append("\"/>\n");
      }
      return s.append("</adapters>\n</hostSettings>\n").toString();
    }

    private String mask(int bits)
    {
      long m = bits == 0 ? 0 : (0xffffffffL << (32 - bits)) & 0xffffffffL;
      return (m >> 24) + "." + ((m >> 16) & 255) + "." + ((m >> 8) & 255) + "." + (m & 255);
    }

    public int setNetworkSettingsXML(String xml)
    {
      try { etc("network.xml").getParentFile().mkdirs(); Files.writeString(etc("network.xml").toPath(), xml); return 0; }
      catch (IOException e) { return -1; }
    }

    public String getHostFileName() { etc("hosts").getParentFile().mkdirs(); return System.getProperty("platform.hostsFile", etc("hosts").getPath()); }

    public String[] getAllFileSystemNames()
    {
      List<String> l = new ArrayList<>();
      for (java.nio.file.Path root : FileSystems.getDefault().getRootDirectories()) l.add(root.toString());
      File home = Sys.getNiagaraHome().getAbsoluteFile();
      if (!l.contains(home.getPath())) l.add(home.getPath());
      return l.toArray(new String[0]);
    }

    private FileStore store(String fs) throws IOException { return Files.getFileStore(new File(fs).toPath()); }
    public long getTotalBytes(String fs) { try { return store(fs).getTotalSpace(); } catch (IOException e) { return -1; } }
    public long getFreeBytes(String fs) { try { return store(fs).getUsableSpace(); } catch (IOException e) { return -1; } }
    public long getMaxFileCount(String fs) { return -1; }
    public long getCurrentFileCount(String fs) { return -1; }

    private long meminfo(String key)
    {
      try
      {
        for (String l : Files.readAllLines(new File("/proc/meminfo").toPath(), StandardCharsets.UTF_8))
          if (l.startsWith(key + ":")) return Long.parseLong(l.replaceAll("[^0-9]", "")) * 1024L;
      }
      catch (IOException | NumberFormatException e) { /* not Linux */ }
      return -1;
    }
    public long getTotalPhysicalMemoryBytes() { return meminfo("MemTotal"); }
    public long getFreePhysicalMemoryBytes() { return meminfo("MemAvailable"); }

    /** CPU use in percent since the last call (current) and since boot (overall), from /proc/stat. */
    private long[] cpu()
    {
      try
      {
        String[] p = Files.readAllLines(new File("/proc/stat").toPath()).get(0).trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < p.length; ++i) total += Long.parseLong(p[i]);
        long idle = Long.parseLong(p[4]) + (p.length > 5 ? Long.parseLong(p[5]) : 0);
        return new long[] { total, idle };
      }
      catch (IOException | RuntimeException e) { return null; }
    }
    public synchronized int getCurrentCPUUtilization()
    {
      long[] now = cpu();
      if (now == null) return -1;
      long dt = now[0] - last[0], di = now[1] - last[1];
      last = now;
      return dt <= 0 ? 0 : (int)(100 * (dt - di) / dt);
    }
    public int getOverallCPUUtilization() { long[] c = cpu(); return c == null || c[0] == 0 ? -1 : (int)(100 * (c[0] - c[1]) / c[0]); }
    private long[] last = new long[2];

    public void reboot() { throw new UnsupportedOperationException("The stand-in platform does not reboot this machine"); }
    public String getAltArchivePath() { return etc("archive").getPath(); }
  };

  private PlatformUtil() {}
}
