package com.tridium.platform.posix;

import com.tridium.nre.platform.OperatingSystemEnum;
import com.tridium.platform.linux.BNtpPlatformServiceLinux;
import com.tridium.platform.npsdk.BNtpPlatformServiceNpsdk;
import com.tridium.platform.ntp.BNtpPlatformService;
import com.tridium.platform.ntp.BNtpServer;
import com.tridium.platform.qnx.BNtpPlatformServiceQnx;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.util.Array;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;

/** 
 * This class aids the ntp platform service in editing the NTP configuration 
 * files on supported devices.
 */ 
public class NtpConfUtil 
{
  //////////////////////////////////////////////////////////////////////////////
  // Public data file editing
  //////////////////////////////////////////////////////////////////////////////

  /** 
   * Writes the NTP settings from the specified service into the file at
   * ntpConfPath. If the file does not exist, it is created, along with any
   * missing parent directories.
   * @param service The NTP platform service with desired settings.
   * @param ntpConfPath The path of the NTP configuration file.
   * @throws Exception an exception if the file cannot be opened or written to.
   * @see #loadFromFile
   */ 
  public static synchronized void saveToFile(final BNtpPlatformService service, final String ntpConfPath) throws Exception
  {
    // This method and loadFromFile share the class lock, so within this VM a load never reads a
    // file that a save is partway through writing.
    if (log.isLoggable(Level.FINE))
      log.fine("Saving NTP settings to " + ntpConfPath + "...");
   
    // Create or open the ntp.conf file
    BufferedWriter ntpConfOut;
    try
    {
      // File creation runs privileged so it succeeds when the caller's protection domain lacks
      // file permission.
      ntpConfOut = AccessController.doPrivileged((PrivilegedExceptionAction<BufferedWriter>)() -> {
        File ntpConfFile = new File(ntpConfPath);
        if (!ntpConfFile.exists())
        {
          if (!ntpConfFile.getParentFile().exists() && !ntpConfFile.getParentFile().mkdirs())
            throw new Exception("Failed to create ntp configuration file at \"" + ntpConfPath + "\", could not make parent");
          if (!ntpConfFile.createNewFile())
            throw new Exception("Failed to create ntp configuration file at \"" + ntpConfPath + "\"");
        }
        // FileWriter truncates, so each save rewrites the whole file. Any hand edits are lost.
        return new BufferedWriter(new FileWriter(ntpConfPath));
      });
    }
    catch (PrivilegedActionException pae)
    {
      // The checked exception is unwrapped so callers see the original IOException or Exception
      // rather than the wrapper.
      throw pae.getException();
    }

    try
    {
    // Write the file header
    ntpConfOut.write("#" + ntpConfPath + ": Niagara Network Time Protocol Configuration File\n");
    ntpConfOut.write("#Use the NtpPlatformService UI to modify this file.\n");
    ntpConfOut.write("#Created: " + BAbsTime.now() + "\n");
    ntpConfOut.write("#\n");

    // Write NTP daemon enable status
    if (log.isLoggable(Level.FINEST))
      log.finest("Write NTP enabled: " + service.getEnabled());
    // loadFromFile reads this value back by taking the text after the first space. Keep the
    // "#ntpEnabled <boolean>" form with a single separating space.
    ntpConfOut.write("#Niagara NtpPlatformService variable, do not modify\n");
    ntpConfOut.write("#ntpEnabled " + service.getEnabled() + "\n");
   

    // Write sync at boot value if QNX
    if (service instanceof BNtpPlatformServiceQnx)
    {
      BNtpPlatformServiceQnx serviceQnx = (BNtpPlatformServiceQnx)service;
      if (log.isLoggable(Level.FINEST))
        log.finest("Write sync at boot: " + serviceQnx.getSyncAtBoot());
      // loadFromFile reads this back for QNX services only, in the same "#name value" form.
      ntpConfOut.write("#syncAtBoot " + serviceQnx.getSyncAtBoot() + "\n");
    }
    
    ntpConfOut.write("\n");

    // Write list of time servers
		if (service.getTimeServers().getPropertyCount() > 0)
		{
      ntpConfOut.write("#server list\n");
      // defer to the BNtpServer class for formatting of each of the server lines
      ArrayList<String> servers = new ArrayList<>();
      SlotCursor<Property> c = service.getTimeServers().getProperties();
      while(c.next())
      {
        // Every property under time servers is cast to BNtpServer. Any other property type throws
        // ClassCastException. Each server formats its own config line.
        servers.add(((BNtpServer)c.get()).getServerString());
      }
      for (String serverString : servers)
      {
        if (log.isLoggable(Level.FINEST))
          log.finest("Write server: " + serverString);
        ntpConfOut.write(serverString + "\n");
      }
      ntpConfOut.write("\n");
    }
    
    // Assess extra settings values by platform
    boolean useLocalBackup = false;
    // 1000 doubles as the "not configured" marker. A service outside the three known platforms
    // keeps it, so no tinker line is written for that service.
    int panicValue = 1000; // default panic threshold
    StringBuilder enabledString = new StringBuilder("enable");
    StringBuilder disabledString = new StringBuilder("disable");

    if (service instanceof BNtpPlatformServiceQnx)
    {
      BNtpPlatformServiceQnx serviceQnx = (BNtpPlatformServiceQnx)service;
      useLocalBackup = serviceQnx.getLocalBackup();
      panicValue = serviceQnx.getPanic();
      (serviceQnx.getNtp() ? enabledString : disabledString).append(" ntp");
      (serviceQnx.getStatistics() ? enabledString : disabledString).append(" stats");
    }
    else if (service instanceof BNtpPlatformServiceLinux)
    {
      BNtpPlatformServiceLinux serviceLinux = (BNtpPlatformServiceLinux)service;
      useLocalBackup = serviceLinux.getLocalBackup();
      panicValue = serviceLinux.getPanic();
      (serviceLinux.getNtp() ? enabledString : disabledString).append(" ntp");
      (serviceLinux.getStatistics() ? enabledString : disabledString).append(" stats");
    }
    else if (service instanceof BNtpPlatformServiceNpsdk)
    {
      BNtpPlatformServiceNpsdk serviceNpsdk = (BNtpPlatformServiceNpsdk)service;
      useLocalBackup = serviceNpsdk.getLocalBackup();
      panicValue = serviceNpsdk.getPanic();
      (serviceNpsdk.getNtp() ? enabledString : disabledString).append(" ntp");
      (serviceNpsdk.getStatistics() ? enabledString : disabledString).append(" stats");
    }

    // Write use local backup (stratum 10)
    if (log.isLoggable(Level.FINEST))
      log.finest("Write use local backup: " + useLocalBackup);
    if (useLocalBackup)
    {
      ntpConfOut.write("#local backup clock\n");
		  ntpConfOut.write("server 127.127.1.0\n");
      ntpConfOut.write("fudge 127.127.1.0 stratum 10\n");
      ntpConfOut.write("\n");
    }

    // Write enable lines
    String enabledFeatures = enabledString.toString().trim();
    if (log.isLoggable(Level.FINEST))
      log.finest("Write enable features: " + enabledFeatures);
    // The line is written only when at least one feature was appended. For example, "enable ntp
    // stats" is written, while a bare "enable" is skipped. For services outside the three known
    // platforms, no feature lines are written.
    if (!enabledFeatures.equals("enable"))
    {
      ntpConfOut.write("#ntp features enabled\n");
		  ntpConfOut.write(enabledFeatures + "\n");
      ntpConfOut.write("\n");
    }

    // Write disable lines
    String disabledFeatures = disabledString.toString().trim();
    if (log.isLoggable(Level.FINEST))
      log.finest("Write disable features: " + disabledFeatures);
    if (!disabledFeatures.equals("disable"))
    {
      ntpConfOut.write("#ntp features disabled\n");
		  ntpConfOut.write(disabledFeatures + "\n");
      ntpConfOut.write("\n");
    }
   
    // Write panic value threshold if different than 1000 (default), or always for QNX
    if (log.isLoggable(Level.FINEST))
      log.finest("Write panic value: " + panicValue);
    // Panic is written when it differs from 1000, and always for QNX, whose load default is 0. A
    // value of 0 is written, and it disables the panic exit.
    if (panicValue != 1000 || service instanceof BNtpPlatformServiceQnx)
    {
      ntpConfOut.write
          ("#ntp panic value, if offset exceeds this, ntpd should exit (disabled if 0)\n");
		  ntpConfOut.write("tinker panic " + panicValue + "\n");
      ntpConfOut.write("\n");
    }

    // Write static portions of the configuration
    ntpConfOut.write("#gather information about statistics\n");
    ntpConfOut.write("statistics clockstats loopstats\n");
    ntpConfOut.write("filegen clockstats file clockstats type none nolink enable\n");
    ntpConfOut.write("filegen loopstats file loopstats type none nolink enable\n");
  
    // Flush/Close file
    ntpConfOut.flush();
    }
    finally
    {
      ntpConfOut.close();
    }
  }

  /** 
   * Loads the settings of the NTP configuration file into the specified NTP
   * platform service.
   * @param service The NTP platform service to update.
   * @param ntpConfPath The path of the NTP configuration file.
   * @see #saveToFile
   */ 
  public static synchronized void loadFromFile(final BNtpPlatformService service, final String ntpConfPath)
  {
    if (log.isLoggable(Level.FINE))
      log.fine("Loading NTP settings from " + ntpConfPath + "...");

     // Lines are trimmed so that the startsWith checks below match indented directives.
     Array<String> fileContents = new Array<>(String.class);
     Boolean loaded = AccessController.doPrivileged((PrivilegedAction<Boolean>)() -> {
        try(BufferedReader fin = new BufferedReader(new FileReader(ntpConfPath)))
        {
          // Read file into array
          String line;
          // A missing file leaves this list empty. The settings then fall back to the defaults
          // below: no servers, no local backup, ntp on, and the platform's default panic value.
          while((line = fin.readLine()) != null)
            fileContents.add(line.trim());
        }
        catch (FileNotFoundException e)
        {
          // if conf file not found, continue with defaults
        }
        catch (IOException ioe)
        {
          log.log(Level.WARNING, "Exception loading NTP settings, returning unmodified settings", ioe);
          ioe.printStackTrace();
          return Boolean.FALSE;
        }

        return Boolean.TRUE;
      });
    if (!loaded)
      return;

    //Search for Niagara variables indicating whether ntpd is enabled and syncAtBoot
    boolean isEnabled = false;
    boolean checkConfFile = false;
    if (service instanceof BNtpPlatformServiceQnx)
    {
      checkConfFile= true;
    }
     //on linux/npsdk, check for niagara enabled variable only in a non-default conf file
    else if (service instanceof BNtpPlatformServiceLinux || service instanceof BNtpPlatformServiceNpsdk)
    {
      // The stock /etc/ntp.conf is not written by saveToFile, so it carries no #ntpEnabled line.
      // Only a non-default path is searched for it; the default path falls back to the pid-file
      // check below. The comparison ignores case.
      if (!ntpConfPath.equalsIgnoreCase("/etc/ntp.conf"))
      {
        checkConfFile = true;
      }
    }
    
    if (checkConfFile)
    {
      for (String line : fileContents)
      {
        if (line.startsWith("#ntpEnabled"))
        {
          int space = line.indexOf(" ");
          // Boolean.valueOf yields true only for "true", ignoring case. Any other text reads as
          // false.
          isEnabled = Boolean.valueOf(line.substring(space).trim());
          break;
        }
      }
    }
    else // look to see if ntpd is running to determine if enabled.
    {
      // Without a Niagara marker, the service counts as enabled exactly when ntpd's pid file is
      // present.
      isEnabled = new File("/var/run/ntpd.pid").exists();
    }

    // Set the enabled field
    service.setEnabled(isEnabled);
    

    if (service instanceof BNtpPlatformServiceQnx)
    {
      boolean syncAtBoot = false;
      for (String line: fileContents)
      {
        if (line.startsWith("#syncAtBoot"))
        {
          int space = line.indexOf(" ");
          syncAtBoot = Boolean.valueOf(line.substring(space).trim());
          break;
        }
      }
      ((BNtpPlatformServiceQnx)service).setSyncAtBoot(syncAtBoot);
    }
    
   
    //Look for server, peers, broadcast, and manycastclient flags indicating ntp servers
    Array<String> ntpServers = new Array<>(String.class);
    for (String line : fileContents)
    {
      if (line.startsWith("server 127.127.1.0") || line.startsWith("server 127.127.1.1"))
        continue;
      if (line.startsWith("server") || line.startsWith("peer") || line.startsWith("broadcast") || line.startsWith("manycastclient"))
        ntpServers.add(line);
    }
    
    // Set the time servers in the platform service
    service.getTimeServers().sync(ntpServers.trim());

    // Default to no local backup
    boolean useLocalBackup = false;
    for (String line : fileContents)
    {
      // Any server 127.127.1.x line turns the local backup on. This matches the line written by
      // saveToFile.
      if (line.startsWith("server 127.127.1"))
        useLocalBackup = true;
    }

    // Search for and parse the first tinker panic statement
    int panicValue = (service instanceof BNtpPlatformServiceQnx) ? 0 : 1000; // default for qnx is 0, and for linux/npsdk, it is 1000
    // Tinker lines are examined in order until one has a panic token. If none has, the
    // platform default is kept. A non-numeric value makes Integer.valueOf throw
    // NumberFormatException, and panic as the last token makes nextToken throw
    // NoSuchElementException. Either one leaves loadFromFile.
    SEARCH:
    for (String line : fileContents)
    {
      if (line.startsWith("tinker"))
      {
        StringTokenizer tok = new StringTokenizer(line);
        String buf;
        while (tok.hasMoreTokens())
        {
          buf = tok.nextToken();
          if (buf.equals("panic"))
          {
            panicValue = Integer.valueOf(tok.nextToken());
            break SEARCH;
          }
        }
        // Reached when this tinker line has no panic token. The search moves on to later tinker
        // lines.
        continue;
      }
    }

    //
    // Collect all enables, append as a single list
    //

    // Build a single enable list which is a catenation of all enabled usages
    StringBuilder enabledFeatures = new StringBuilder("enable");   
    ArrayList<String> enableLines = new ArrayList<>();

    for (String line : fileContents)
      if (line.startsWith("enable"))
      {
        // The keyword is stripped so that only feature names are tokenized. Several enable lines
        // merge into one list.
        line = line.substring("enable".length());
        enableLines.add(line);
      }
    if (enableLines.size() != 0)
    {
      for (String line : enableLines) 
      {
        StringTokenizer tokenizer = new StringTokenizer(line);
        while (tokenizer.hasMoreTokens()) 
        {
          String token = tokenizer.nextToken();
          // Duplicates are detected by substring match against the whole builder, so a token that
          // occurs inside an earlier entry or inside "enable" itself is dropped.
          if (enabledFeatures.indexOf(token) == -1) 
          {
            enabledFeatures.append(" ").append(token);
          }
        }
      }
    }

    //
    // Collect all disables, append as a single list
    //
       
    // Build a single disable list which is a catenation of all disabled usages
    StringBuilder  disabledFeatures = new StringBuilder("disable");    
    ArrayList<String> disableLines = new ArrayList<>();

    for (String line : fileContents)
      if (line.startsWith("disable"))
      {
        line = line.substring("disable".length());
        disableLines.add(line);
      }

    if (disableLines.size() != 0)
    {
      for (String line : disableLines) 
      {
        StringTokenizer tokenizer = new StringTokenizer(line);
        while (tokenizer.hasMoreTokens()) 
        {
          String token = tokenizer.nextToken();
          if (disabledFeatures.indexOf(token) == -1) 
          {
            disabledFeatures.append(" ").append(token);
          }
        }
      }
    }

    // Set the values into the correct platform
    if (service instanceof BNtpPlatformServiceQnx)
    {
      BNtpPlatformServiceQnx serviceQnx = (BNtpPlatformServiceQnx)service;
      serviceQnx.setLocalBackup(useLocalBackup);
      serviceQnx.setPanic(panicValue);
      // On QNX, stats count as on only when an enable line names them. On Linux and Npsdk, stats
      // count as on unless a disable line names them. On every platform, ntp is on unless
      // disabled.
      serviceQnx.setNtp(disabledFeatures.indexOf("ntp") == -1);
      serviceQnx.setStatistics(enabledFeatures.indexOf("stats") != -1);
    }   
    else if (service instanceof BNtpPlatformServiceLinux)
    {
      BNtpPlatformServiceLinux serviceLinux = (BNtpPlatformServiceLinux)service;
      serviceLinux.setLocalBackup(useLocalBackup);
      serviceLinux.setPanic(panicValue);
      serviceLinux.setNtp(disabledFeatures.indexOf("ntp") == -1);
      serviceLinux.setStatistics(disabledFeatures.indexOf("stats") == -1);
    }
    else if (service instanceof BNtpPlatformServiceNpsdk)
    {
      BNtpPlatformServiceNpsdk serviceNpsdk = (BNtpPlatformServiceNpsdk)service;
      serviceNpsdk.setLocalBackup(useLocalBackup);
      serviceNpsdk.setPanic(panicValue);
      serviceNpsdk.setNtp(disabledFeatures.indexOf("ntp") == -1);
      serviceNpsdk.setStatistics(disabledFeatures.indexOf("stats") == -1);
    }
  }

  /**
   * Dumps the config, drift and, when enabled, stats files into the spy page. A service outside
   * the three known platforms produces no output.
   */
  public static void spyHelper(final BNtpPlatformService ntpPlatformService, final SpyWriter out) throws Exception
  {
    String ntpConfigurationFilePath;
    String ntpDriftFile;
    String ntpStatsDir;
    boolean statsEnabled = false;

    if (ntpPlatformService instanceof BNtpPlatformServiceQnx)
    {
      ntpConfigurationFilePath = BNtpPlatformServiceQnx._NTP_CONF_PATH;
      ntpDriftFile = "/var/run/ntp.drift";
      ntpStatsDir = "/var/run/ntpdstats";
      statsEnabled = ((BNtpPlatformServiceQnx)ntpPlatformService).getStatistics();
    }
    else if (ntpPlatformService instanceof BNtpPlatformServiceLinux)
    {
      ntpConfigurationFilePath = "/etc/ntp.conf";
      ntpDriftFile = "/var/lib/ntp/drift";
      ntpStatsDir = "/var/log/ntpstats";
      statsEnabled = ((BNtpPlatformServiceLinux)ntpPlatformService).getStatistics();
    }
    else if (ntpPlatformService instanceof BNtpPlatformServiceNpsdk)
    {
      ntpConfigurationFilePath = BNtpPlatformServiceNpsdk._NTP_CONF_PATH;
      ntpDriftFile = "/var/lib/ntp/drift";
      ntpStatsDir = "/var/log/ntpstats";
      statsEnabled = ((BNtpPlatformServiceNpsdk)ntpPlatformService).getStatistics();
    }
    else
    {
      return;
    }

    // This is a final copy so the lambda can capture it.
    final boolean statsEnabledLambda = statsEnabled;

     AccessController.doPrivileged((PrivilegedAction<Void>)() -> {
        String nextLine = null;

        // Open the ntpd config if it exists

        out.startTable(false);

        out.trTitle("NTP Configuration File", 1);

        try (BufferedReader fin = new BufferedReader(new FileReader(ntpConfigurationFilePath)))
        {
          // Read lines and write to the Spy
          while ((nextLine = fin.readLine()) != null)
          {
            out.tr(nextLine.trim());
          }
        }
        catch (IOException e)
        {
          out.tr("Error reading " + ntpConfigurationFilePath + ": " + e.getMessage());
        }

        out.endTable();

        // Open the ntpd drift file if it exists
        out.startTable(true);

        out.trTitle("NTP Daemon Drift", 1);

        // The .TEMP drift file is tried first. Any IOException on it falls back to the main drift
        // file, and only a failure there is reported.
        try (BufferedReader fin = new BufferedReader(new FileReader(ntpDriftFile + ".TEMP")))
        {
          // Read lines and write to the Spy
          while ((nextLine = fin.readLine()) != null)
          {
            out.tr(nextLine.trim());
          }
        }
        catch (IOException ioe)
        {
          try (BufferedReader fin = new BufferedReader(new FileReader(ntpDriftFile)))
          {
            // Read lines and write to the Spy
            while ((nextLine = fin.readLine()) != null)
            {
              out.tr(nextLine.trim());
            }
          }
          catch (IOException ioe2)
          {
            out.tr("Error reading " + ntpDriftFile + ": " + ioe2.getMessage());
          }
        }

        out.endTable();

        // Open the ntpd clock stats if it exists
        if (statsEnabledLambda)
        {
          out.startTable(true);

          out.trTitle("NTP Daemon Clock Stats", 1);

          // column headings of the clockstats file
          out.tr("Modified Julian Day | Secs. Past UTC Midnight | Clock Address | Last Time Code");

          // The stats tables are shown only when the service has statistics on. A read failure
          // appears as a row rather than being thrown.
          try(BufferedReader fin = new BufferedReader(new FileReader(ntpStatsDir + File.separator + "clockstats")))
          {
            // Read lines and write to the Spy
            while ((nextLine = fin.readLine()) != null)
            {
              out.tr(nextLine.trim());
            }
          }
          catch (IOException e)
          {
            out.tr("Error reading " + ntpStatsDir + File.separator + "clockstats: " + e.getMessage());
          }

          out.endTable();

          // Open the ntpd loop stats if it exists
          out.startTable(true);

          out.trTitle("NTP Daemon Loop Stats", 1);

          // column headings of the loopstats file
          out.tr("Modified Julian Day | Secs. Past UTC Midnight | Time Offset Secs. | Drift Compensation | Estimated Error | Stability | Polling Interval");

          try(BufferedReader fin = new BufferedReader(new FileReader(ntpStatsDir + File.separator + "loopstats")))
          {
            // Read lines and write to the Spy
            while ((nextLine = fin.readLine()) != null)
              out.tr(nextLine.trim());
          }
          catch (IOException e)
          {
            out.tr("Error reading "+ ntpStatsDir + File.separator + "loopstats: " + e.getMessage());
          }

          out.endTable();
        }

        // This checks the running OS, not the service type. ntpd lines are kept by a plain
        // substring match on "ntpd".
        if (OperatingSystemEnum.isOS(OperatingSystemEnum.qnx))
        {
          // check sloginfo for ntpd messages
          out.startTable(true);

          out.trTitle("NTP Daemon Log Messages", 1);

          try
          {
            Process child = Runtime.getRuntime().exec("/proc/boot/sloginfo");

            try (BufferedReader fin = new BufferedReader(new InputStreamReader(child.getInputStream())))
            {
              // Read and filter ntpd messages, and write them to the Spy
              while ((nextLine = fin.readLine()) != null)
                if (nextLine.contains("ntpd"))
                  out.tr(nextLine.trim());
            }
            catch (IOException e)
            {
              out.tr("Error reading NTP Daemon Log: " + e.getMessage());
            }
          }
          catch (Exception e)
          {
            out.tr("Error reading NTP Daemon Log: " + e.getMessage());
          }

          out.endTable();
        }

        return null;
      });
  }

  private static Logger log = Logger.getLogger("plat.ntp");
}
