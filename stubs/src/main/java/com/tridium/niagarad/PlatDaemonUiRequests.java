// Stand-in for the platform daemon (continued): the requests of the platform daemon views, answered from the daemon's
// folder: NRE memory pools (etc/nreMemory.properties, written on update), system logs (the file after "!", else
// var/slog/<name>), the host's clock, network settings, authentication info, station applications (stations/<name>,
// status in its "status" file) and the licence reload (licence files under user/security/licenses).
package com.tridium.niagarad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import com.tridium.niagarad.DaemonStandIn.Resp;

final class PlatDaemonUiRequests
{
  private PlatDaemonUiRequests() {}

  private static final String[] POOLS = { "heapSpace", "metaSpace", "ramDisk", "codeCache", "system" };

  /** The answer to one of these requests, or null when the name is none of them. */
  static Resp answer(File root, String user, String password, String name, Map<String, String> params) throws IOException
  {
    switch (name)
    {
      case "nreMemory":
      {
        File f = new File(root, "etc/nreMemory.properties");
        if (!f.isFile()) return DaemonStandIn.error(404, "No etc/nreMemory.properties");
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) { p.load(in); }
        if (params.containsKey("reset") || params.containsKey("heapSpace"))
        {
          for (String pool : POOLS)
          {
            String v = params.containsKey("reset") ? p.getProperty(pool + ".default") : params.get(pool);
            if (v != null && p.getProperty(pool + ".default") != null) p.setProperty(pool + ".current", v);
          }
          try (OutputStream out = new FileOutputStream(f)) { p.store(out, "NRE memory pools (MB)"); }
          return DaemonStandIn.ok();
        }
        StringBuilder x = new StringBuilder("<nreMemory version=\"" + p.getProperty("version", "3") + "\" totalMemory=\"" + p.getProperty("totalMemory") + "\">");
        for (String pool : POOLS)
          if (p.getProperty(pool + ".default") != null)
            x.append("<").append(pool).append(" default=\"").append(p.getProperty(pool + ".default")).append("\" current=\"")
             .append(p.getProperty(pool + ".current", p.getProperty(pool + ".default"))).append("\" minimum=\"").append(p.getProperty(pool + ".minimum"))
             .append("\" maximum=\"").append(p.getProperty(pool + ".maximum")).append("\"/>");
        return new Resp(200, x.append("</nreMemory>").toString());
      }
      case "systemLog":
      {
        String log = params.getOrDefault("name", "");
        int bang = log.indexOf('!');
        File f = bang >= 0 ? new File(root, log.substring(bang + 1).replaceFirst("^/+", "")) : new File(root, "var/slog/" + log);
        if (!f.getCanonicalPath().startsWith(root.getCanonicalPath()) || !f.isFile()) return new Resp(404, "No log " + log);
        return new Resp(200, Files.readString(f.toPath(), StandardCharsets.UTF_8));
      }
      case "localTime":
        return new Resp(200, "<localTime millis=\"" + System.currentTimeMillis() + "\"/>");
      case "tcpip":
      {
        StringBuilder x = new StringBuilder("<hostSettings hostName=\"" + InetAddress.getLocalHost().getHostName() + "\" isReadonly=\"" + !root.canWrite() + "\"><adapters>");
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
          if (!n.isLoopback()) x.append("<adapter id=\"").append(n.getName()).append("\"/>");
        return new Resp(200, x.append("</adapters></hostSettings>").toString());
      }
      case "authInfo":
      {
        boolean factory = user.equals("admin") && password.equals("Secret123");
        return new Resp(200, "<authInfo><auth type=\"digest/file\" authTypesSupported=\"digest/file\"><user name=\"" + user + "\" default=\"" + factory + "\"/></auth></authInfo>");
      }
      case "apps":
      {
        StringBuilder x = new StringBuilder("<apps>");
        File[] stations = new File(root, "stations").listFiles(File::isDirectory);
        for (File s : stations == null ? new File[0] : stations)
        {
          File status = new File(s, "status");
          x.append("<app name=\"").append(s.getName()).append("\" status=\"").append(status.isFile() ? Files.readString(status.toPath()).trim() : "idle").append("\"/>");
        }
        return new Resp(200, x.append("</apps>").toString());
      }
      case "restartApp":
        return new File(root, "stations/" + params.get("name")).isDirectory() ? DaemonStandIn.ok() : DaemonStandIn.error(400, "No station");
      case "reloadLicenses":
      {
        File[] lics = new File(root, "user/security/licenses").listFiles((d, n) -> n.endsWith(".license"));
        return new Resp(200, "<ok licenses=\"" + (lics == null ? 0 : lics.length) + "\"/>");
      }
      default:
        return null;
    }
  }
}
