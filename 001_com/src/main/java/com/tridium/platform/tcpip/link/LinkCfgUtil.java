package com.tridium.platform.tcpip.link;

import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.DaemonFileUtil;
import com.tridium.platform.daemon.message.ByteArrayFileTransferElement;
import com.tridium.platform.daemon.message.FileTransferMessage;
import com.tridium.platform.daemon.message.GetFileMessage;
import com.tridium.platform.daemon.message.GetLinkCfgMessage;
import com.tridium.platform.tcpip.BTcpIpHostSettings;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.baja.file.FilePath;
import javax.baja.nre.util.FileUtil;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BVector;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * LinkCfgUtil is the utility class that contains all the necessary methods
 * to copy and maintain all of the settings between a link.cfg file and a
 * BLinkCfgHostSettings object.
 */
public class LinkCfgUtil
{
  /**
   * Updates the fields from the specified BLinkCfgHostSettings
   * given the current daemon session.
   *
   * @param settings BLinkCfgHostSettings In. The settings object to update.
   */
  public static void loadFromSession(BLinkCfgHostSettings settings, BDaemonSession session) throws Exception
  {
    //check if the LINKCFG_SERVLET_NAME servlet exists
    if (!session.getHostProperties().supportsServlet(LINKCFG_SERVLET_NAME))
    {
      // Without the servlet the settings are left exactly as they were, so callers must not assume
      // they were refreshed.
      return;
    }

    InputStream in = session.getInputStream(new GetLinkCfgMessage());
    XElem rootElem = XParser.make(in).parse();
    linkCfgXmlToSettings(settings, rootElem);
  }

  /**
   * Updates the fields from the specified BLinkCfgHostSettings
   * given the (XML representation of an) XElem object
   *
   * @param settings BLinkCfgHostSettings
   * @param rootElem XElem
   */
  private static void linkCfgXmlToSettings(BLinkCfgHostSettings settings, XElem rootElem)
  {
    // This path is what loadLinkCfgFile and saveToSession later use to read and write the file.
    String filePath = rootElem.get("link_file_path");
    settings.setLinkConfPath(filePath);

    // Clearing first means the list reflects only this response; with no linkmodes element it
    // stays empty.
    settings.getLinkModesSupported().removeAll();

    XElem linkmodesElem = rootElem.elem("linkmodes");
    if (linkmodesElem != null)
    {
      XElem[] linkmodeElems = linkmodesElem.elems("linkmode");

      for (XElem eachLinkmodeElem : linkmodeElems)
      {
        String name = eachLinkmodeElem.get("name", null);

        if (name != null)
        {
          // Names other than "daisychain" and "standard" are skipped, and "standard" is stored as
          // the isolated mode.
          if (name.equals("daisychain"))
          {
            settings.getLinkModesSupported().add(BLinkMode.daisyChain.getTag(), BLinkMode.daisyChain);
          }
          else if (name.equals("standard"))
          {
            settings.getLinkModesSupported().add(BLinkMode.isolated.getTag(), BLinkMode.isolated);
          }
        }
      }
    }
  }

  /**
   * Loads the link.cfg file from the specified daemon session
   * and parses the current settings to be read/edited via Workbench.
   *
   * @param linkHostSettings - The link settings being updated
   * @param session - The current daemon session
   * @throws Exception
   */
  public static void loadLinkCfgFile(BLinkCfgHostSettings linkHostSettings, BDaemonSession session)
    throws Exception
  {
    String filePath = linkHostSettings.getLinkConfPath();
    FilePath confFilePath = new FilePath(filePath);
    // A null stream is reported below with the path, so a missing file fails loudly instead of
    // yielding empty settings.
    InputStream confFileStream = session.getInputStream(new GetFileMessage(confFilePath, session.getFileSpace()));

    if (confFileStream != null)
    {
      linkCfgToSettings(linkHostSettings, confFileStream);
    }
    else
    {
      throw new NullPointerException("Missing link.cfg file at " + filePath);
    }
  }

  /**
   * Parses the .cfg file so its fields can be configured.
   *
   * @param settings BLinkCfgHostSettings In/Out. The settings to update.
   * @param in       InputStream In. The input stream for the link.cfg file.
   */
  public static void linkCfgToSettings(BLinkCfgHostSettings settings, InputStream in) throws Exception
  {
    // The result is assigned to settings only at the end, so a parse exception leaves the existing
    // link mode settings untouched.
    String[] allLines = FileUtil.readLines(new InputStreamReader(in));
    int i = 0;
    // With no recognised mode line, an isolated object is returned without its enabled flag set.
    BTcpIpLinkSettings currentLinkSettings = new BIsolatedLinkSettings();

    while (i < allLines.length)
    {
      String line = allLines[i].trim();
      i++;

      // Each mode line replaces the settings object, so [stp] values read before a later mode line
      // are discarded; order in the file matters.
      if (line.startsWith("mode"))
      {
        String[] words = (line + " ").split(" ", -1);

        // An unrecognised mode word keeps the previous object and its values.
        if (words[1].equals("daisychain"))
        {
          currentLinkSettings = new BDaisyChainSettings();
          ((BDaisyChainSettings)currentLinkSettings).setIsDaisyChainEnabled(true);
        }
        else if (words[1].equals("standard"))
        {
          currentLinkSettings = new BIsolatedLinkSettings();
          ((BIsolatedLinkSettings)currentLinkSettings).setIsIsolatedEnabled(true);
        }

        continue;
      }

      // For isolated mode the [stp] lines are not parsed; the outer loop just steps over them.
      if (line.startsWith("[stp]"))
      {
        if (currentLinkSettings instanceof BDaisyChainSettings)
        {
          // The helper returns the index after the line that ended the block, and scanning resumes
          // from there.
          i = linkCfgStpToSettings((BDaisyChainSettings)currentLinkSettings, allLines, i);
        }
      }
    }

    settings.setLinkModeSettings(currentLinkSettings);
  }

  /**
   * More specific method (within the larger linkCfgToSettings() function)
   * used to parse the [stp] block in the link.cfg file
   *
   * @param settings - BDaisyChainSettings
   * @param allLines         - String[] containing the lines of the .cfg file
   * @param i                - The current index in the string list of the .cfg file
   * @return int - The index of the linkCfg string array
   */
  private static int linkCfgStpToSettings(BDaisyChainSettings settings, String[] allLines, int i)
  {
    // The block ends at the first line wrapped in brackets, or at the end of the file.
    boolean endOfProtocolBlock = false;

    // A null target consumes nothing and hands the index back unchanged.
    if (settings == null)
    {
      return i;
    }

    while (i < allLines.length && !endOfProtocolBlock)
    {
      String line = allLines[i].trim();
      String[] words = line.split(" ");

      if (line.startsWith("[") && line.endsWith("]"))
      {
        endOfProtocolBlock = true;
      }
      else
      {
        // Blank lines and unknown keys fall through to the empty default and are ignored.
        switch (words[0].trim())
        {
          // Any value other than "true" in any letter case gives false.
          case "enabled"           -> settings.setIsStpEnabled(Boolean.valueOf(words[1].toLowerCase()));
          case "bridge_priority"   -> settings.setBridgePriority(BBridgePriority.make(Integer.parseInt(words[1])));
          case "port_priority1"    -> settings.setPortPriority1(BPortPriority.make(Integer.parseInt(words[1])));
          case "port_priority2"    -> settings.setPortPriority2(BPortPriority.make(Integer.parseInt(words[1])));
          // Times are whole seconds, e.g. "hello_time 2" becomes a 2 second BRelTime; a
          // non-integer value throws NumberFormatException out of the whole parse.
          case "hello_time"        -> settings.setHelloTime(BRelTime.makeSeconds(Integer.parseInt(words[1])));
          case "forward_delay_time" ->
            settings.setForwardDelayTime(BRelTime.makeSeconds(Integer.parseInt(words[1])));
          case "maximum_aging_time" ->
            settings.setMaxAgingTime(BRelTime.makeSeconds(Integer.parseInt(words[1])));
          default                  ->
          {
          }
        }
      }

      // The closing bracket line is consumed here as well, so the returned index is one past it.
      i++;
    }

    return i;
  }

  /**
   * saveToSession will update the link.cfg file
   *
   * @param settings BLinkCfgHostSettings In. The link settings from which
   *                 the fields will be taken.
   * @param session BDaemonSession. The daemon session to send the message.
   */
  public static void saveToSession(BLinkCfgHostSettings settings, BDaemonSession session) throws Exception
  {
    // First, make sure the linkcfg servlet is available in this sandbox
    if (!session.getHostProperties().supportsServlet(LINKCFG_SERVLET_NAME))
    {
      return;
    }

    FileTransferMessage msg = new FileTransferMessage(session.getFileSpace());
    // The whole file is rebuilt from the settings, so lines the writer does not produce are not
    // kept.
    String fileContent = settingsToLinkCfgFile(settings);
    FilePath hostsPath = new FilePath(settings.getLinkConfPath());

    // String.getBytes() encodes with the platform default charset.
    msg.addElement(new ByteArrayFileTransferElement(hostsPath, fileContent.getBytes(), session.getFileSpace()));

    // transfer the message to the sandbox
    DaemonFileUtil.transfer(session, msg, null);
  }

  /**
   * Parses the fields in the BLinkCfgHostSettings object to create a
   * string to represent the content of the link.cfg file
   *
   * @param linkCfgSettings
   * @return String - The string that represents the link.cfg file content
   */
  private static String settingsToLinkCfgFile(BLinkCfgHostSettings linkCfgSettings)
  {
    StringBuilder newFileContent = new StringBuilder();
    BTcpIpLinkSettings settings = linkCfgSettings.getLinkModeSettings();
    // Link settings of any other type produce a mode line with no value.
    String activeMode = "";

    if (settings instanceof BDaisyChainSettings)
    {
      activeMode = "daisychain";
    }
    else if (settings instanceof BIsolatedLinkSettings)
    {
      activeMode = "standard";
    }

    newFileContent.append("mode").append(LINKCFG_MARKER_SPACE).append(activeMode).append(LINKCFG_MARKER_NEWLINE);

    if (settings instanceof BDaisyChainSettings)
    {
      BDaisyChainSettings daisyChainSettings = (BDaisyChainSettings)settings;

      // When STP is supported the output looks like "mode daisychain", a blank line, "[stp]", then
      // lines such as "enabled true" and "hello_time 2", which is the layout linkCfgToSettings
      // reads back.
      if (daisyChainSettings.getIsStpSupported())
      {
        newFileContent.append(LINKCFG_MARKER_NEWLINE).append("[stp]").append(LINKCFG_MARKER_NEWLINE);
        newFileContent.append("enabled").append(LINKCFG_MARKER_SPACE).append(daisyChainSettings.getIsStpEnabled()).append(LINKCFG_MARKER_NEWLINE);
        // Reading back parses these with Integer.parseInt, so the priorities' text form must be a
        // plain integer.
        newFileContent.append("bridge_priority").append(LINKCFG_MARKER_SPACE).append(daisyChainSettings.getBridgePriority().getOrdinal()).append(LINKCFG_MARKER_NEWLINE);
        newFileContent.append("port_priority1").append(LINKCFG_MARKER_SPACE).append(daisyChainSettings.getPortPriority1().getOrdinal()).append(LINKCFG_MARKER_NEWLINE);
        newFileContent.append("port_priority2").append(LINKCFG_MARKER_SPACE).append(daisyChainSettings.getPortPriority2().getOrdinal()).append(LINKCFG_MARKER_NEWLINE);
        // Whole seconds here pair with BRelTime.makeSeconds on the read side.
        newFileContent.append("hello_time").append(LINKCFG_MARKER_SPACE).append(daisyChainSettings.getHelloTime().getSeconds()).append(LINKCFG_MARKER_NEWLINE);
        newFileContent.append("forward_delay_time").append(LINKCFG_MARKER_SPACE).append(daisyChainSettings.getForwardDelayTime().getSeconds()).append(LINKCFG_MARKER_NEWLINE);
        newFileContent.append("maximum_aging_time").append(LINKCFG_MARKER_SPACE).append(daisyChainSettings.getMaxAgingTime().getSeconds()).append(LINKCFG_MARKER_NEWLINE);
      }
    }

    return newFileContent.toString();
  }

  /**
   * This method should be called if Workbench has successfully received
   * the information back from the sandbox indicating that it has
   * successfully parsed the current link.cfg file. The host's settings
   * will then be updated to reflect this.
   *
   * @param linkCfgHostSettings BLinkCgfHost to update.
   * @param hostSettings BTcpIpHost to update.
   */
  public static void copyLinkCfgSlotToHost(BLinkCfgHostSettings linkCfgHostSettings, BTcpIpHostSettings hostSettings)
  {
    BTcpIpLinkSettings providedLinkSettings = linkCfgHostSettings.getLinkModeSettings();

    // When the types match, values are copied into the existing object so the host keeps the same
    // slot instance; a type change replaces it with a copy.
    if (hostSettings.get(LINKCFG_SLOT_NAME_LINK_SETTINGS) != null)
    {
      BTcpIpLinkSettings currentSettings = (BTcpIpLinkSettings)hostSettings.get(LINKCFG_SLOT_NAME_LINK_SETTINGS);

      if (currentSettings instanceof BDaisyChainSettings && providedLinkSettings instanceof  BDaisyChainSettings)
      {
        BDaisyChainSettings currentDaisyChainSettings = (BDaisyChainSettings)currentSettings;
        BDaisyChainSettings providedDaisyChainSettings = (BDaisyChainSettings)providedLinkSettings;
        currentDaisyChainSettings.copyFrom(providedDaisyChainSettings);
      }
      else if (currentSettings instanceof  BIsolatedLinkSettings && providedLinkSettings instanceof  BIsolatedLinkSettings)
      {
        BIsolatedLinkSettings currentIsolatedSettings = (BIsolatedLinkSettings)currentSettings;
        BIsolatedLinkSettings providedIsolatedSettings = (BIsolatedLinkSettings)providedLinkSettings;
        currentIsolatedSettings.copyFrom(providedIsolatedSettings);
      }
      else
      {
        hostSettings.set(LINKCFG_SLOT_NAME_LINK_SETTINGS, providedLinkSettings.newCopy());
      }
    }
    else
    {
      // newCopy keeps the host from sharing the object held by the link.cfg settings.
      hostSettings.add(LINKCFG_SLOT_NAME_LINK_SETTINGS, providedLinkSettings.newCopy(), 3);
    }

    BVector providedLinkModesSupported = linkCfgHostSettings.getLinkModesSupported();

    if (hostSettings.get(LINKCFG_SLOT_NAME_MODES_SUPPORTED) != null)
    {
      BVector currentSupportedModes = (BVector)hostSettings.get(LINKCFG_SLOT_NAME_MODES_SUPPORTED);
      // The host vector is emptied and refilled in place, and only BLinkMode entries are copied
      // over.
      currentSupportedModes.removeAll();
      SlotCursor<Property> c = providedLinkModesSupported.getProperties();

      while (c.next(BLinkMode.class))
      {
        BLinkMode supportedMode = (BLinkMode)c.get();
        currentSupportedModes.add(supportedMode.getTag(), supportedMode);
      }
    }
    else
    {
      hostSettings.add(LINKCFG_SLOT_NAME_MODES_SUPPORTED, providedLinkModesSupported.newCopy(), 3);
    }
  }

  /**
   * Copies the settings of the specified BLinkCfgHostSettings settings
   * from the given host's current settings.
   *
   * @param linkCfgHostSettings The settings to update.
   * @param hostSettings        The host settings to copy from
   */
  public static void copyLinkCfgSlotFromHost(BLinkCfgHostSettings linkCfgHostSettings, BTcpIpHostSettings hostSettings)
  {
    //copy linkModeSettings
    BTcpIpLinkSettings hostLinkSettings = (BTcpIpLinkSettings)hostSettings.get(LINKCFG_SLOT_NAME_LINK_SETTINGS);

    if (hostLinkSettings != null)
    {
      // A copy is set so later edits to the link.cfg settings do not change the host's object.
      linkCfgHostSettings.setLinkModeSettings((BTcpIpLinkSettings)hostLinkSettings.newCopy());
    }
  }

  /**
   * Marks the LinkSettings in the LinkCfg host settings as read only.
   * @param settings BLinkCfgHostSettings settings. The host settings from
   *                 which the LinkSettings are nested.
   */
  public static void setReadOnly(BLinkCfgHostSettings settings)
  {

    settings.getLinkModeSettings().setIsReadOnly(true);
  }

  public static final String LINKCFG_SLOT_NAME_MODES_SUPPORTED = "linkModesSupported";

  public static final String LINKCFG_SLOT_NAME_LINK_SETTINGS = "linkModeSettings";

  public static final String LINKCFG_SERVLET_NAME = "linkcfg";

  private final static String LINKCFG_MARKER_NEWLINE = "\n";

  private final static String LINKCFG_MARKER_SPACE = " ";
}
