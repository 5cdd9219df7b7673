// Stand-in for the host framework: deploys templates from a deploy worksheet file. In this form the file
// is tab-separated text, a record a line: "worksheet<TAB>title<TAB>templateFile<TAB>templateType<TAB>version<TAB>uid<TAB>vendor",
// then for each place it goes "root<TAB>parentSlotPath<TAB>deployName<TAB>displayName<TAB>deviceTarget<TAB>position<TAB>enableHistories",
// followed by that root's "config<TAB>name<TAB>value" and "tag<TAB>id<TAB>value" lines.
package com.tridium.template.ui;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.template.BTemplateChannel;
import com.tridium.template.BTemplateConfig;
import com.tridium.template.file.BNtplFile;
import com.tridium.template.ui.file.BWbDeployableNtplFile;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.fox.BFoxProxySession;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.util.BFormat;
import javax.baja.util.BNameMap;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;

public abstract class BulkDeployUtil
{
  protected abstract List<DeployedWorksheet> loadExcelFileWorksheets(BIFile file);

  protected abstract BStation installApplicationToStation(DeployedWorksheet worksheet, DeployedRoot root,
    BFoxProxySession station, BDeviceStepDetails details);

  protected abstract BComponent installTemplateToStation(DeployedWorksheet worksheet, DeployedRoot root,
    BFoxProxySession station, BDeviceStepDetails details, Map<String, BFormat> componentDisplayNames);

  /** The worksheets of the file, or null when it can't be read. */
  protected List<DeployedWorksheet> loadDeployedWorksheets(BIFile file)
  {
    List<DeployedWorksheet> l = new ArrayList<>();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(file.getInputStream(), StandardCharsets.UTF_8)))
    {
      DeployedWorksheet ws = null;
      DeployedRoot root = null;
      for (String line; (line = r.readLine()) != null; )
      {
        String[] f = line.split("\t", -1);
        switch (f[0])
        {
          case "worksheet":
            ws = new DeployedWorksheet();
            ws.title = f[1]; ws.templateFile = f[2]; ws.templateType = f[3]; ws.version = f[4]; ws.uid = f[5]; ws.vendor = f[6];
            l.add(ws);
            break;
          case "root":
            root = new DeployedRoot();
            root.parentComponentSlotPath = f[1]; root.deployName = f[2]; root.displayName = f[3];
            root.deviceTarget = f[4]; root.position = f[5]; root.enableHistories = Boolean.parseBoolean(f[6]);
            ws.deployedRoots.add(root);
            break;
          case "config":
            if (root.configs == null) root.configs = new LinkedHashMap<>();
            root.configs.put(f[1], f[2]);
            break;
          case "tag":
            if (root.tags == null) root.tags = new LinkedHashMap<>();
            root.tags.put(f[1], f[2]);
            break;
          default:
        }
      }
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, "Cannot read " + file.getFileName(), e);
      return null;
    }
    return l;
  }

  /** Copies the template file into the station's template cache; false when that fails. */
  protected boolean updateNtplFile(BWbDeployableNtplFile file, BComponent target)
  {
    try
    {
      FilePath dir = new FilePath("^templateCache");
      if (BFileSystem.INSTANCE.findFile(dir) == null) BFileSystem.INSTANCE.makeDir(dir);
      BIFile copy = BFileSystem.INSTANCE.findFile(new FilePath("^templateCache/" + file.getFileName()));
      if (copy == null) copy = BFileSystem.INSTANCE.makeFile(new FilePath("^templateCache/" + file.getFileName()), null);
      if (!copy.getFilePath().equals(file.getFilePath())) copy.write(file.read());
      return true;
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, "Cannot copy " + file.getFileName(), e);
      return false;
    }
  }

  /** Adds the template's root component (its "type=") under the parent as the root's deploy name; null when it can't. */
  protected BComponent installTemplateToStation(DeployedWorksheet worksheet, DeployedRoot root, BComponent parent,
    BNtplFile file, Map<String, BFormat> componentDisplayNames)
  {
    try
    {
      String type = file.getEntries().get("type");
      if (type == null) return null;
      BComponent c = (BComponent)BTypeSpec.make(type).getResolvedType().getInstance();
      parent.add(root.deployName, c);
      if (root.displayName != null && !root.displayName.isEmpty())
        componentDisplayNames.put(root.deployName, BFormat.make(root.displayName));
      return c;
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, "Cannot install " + worksheet.templateFile, e);
      return null;
    }
  }

  /** Keeps the wire sheet position ("x,y") of the component. */
  protected void setComponentPosition(BComponent c, String position)
  {
    if (position == null || position.isEmpty()) return;
    if (c.getProperty("wsAnnotation") == null) c.add("wsAnnotation", BString.make(position));
    else c.set("wsAnnotation", BString.make(position));
  }

  /** The child component of that name (or display name), or null. */
  protected BComponent getNextChild(BComponent parent, String name)
  {
    parent.lease();
    for (BComponent c : parent.getChildComponents())
      if (c.getName().equals(name) || c.getDisplayName(null).equals(name)) return c;
    return null;
  }

  /** Gives the children of the parent the display names of the map. */
  public void updateTemplateDisplayNames(BComponent parent, BNameMap names)
  {
    for (String n : names.list())
    {
      Property p = parent.getProperty(n);
      if (p != null) parent.setDisplayName(p, BFormat.make(names.get(n)), null);
    }
  }

  /** Sets the properties of the deployed template that the root's configs name. */
  public void applyConfigurations(DeployedWorksheet worksheet, DeployedRoot root)
  {
    if (root.configs == null || root.deployedTemplate == null) return;
    for (Map.Entry<String, String> e : root.configs.entrySet())
    {
      BValue old = root.deployedTemplate.get(e.getKey());
      if (old == null) continue;
      try { root.deployedTemplate.set(e.getKey(), (BValue)old.asSimple().decodeFromString(e.getValue())); }
      catch (java.io.IOException x) { log.log(Level.WARNING, "Bad config " + e.getKey() + " of " + worksheet.title, x); }
    }
  }

  public void setConfigsFromWorksheet(DeployedWorksheet worksheet, DeployedRoot root, BStation station, BTemplateConfig config)
  {
    for (Map.Entry<String, String> e : root.configs.entrySet()) config.setConfig(e.getKey(), e.getValue());
  }

  /** Adds the root's tags ("ns:name") to the station as direct tags (to a remote station's proxy: to that station). */
  public void setTagsFromWorksheet(DeployedWorksheet worksheet, DeployedRoot root, BStation station)
  {
    BFoxSession remote = BFoxSession.of(station);
    for (Map.Entry<String, String> e : root.tags.entrySet())
    {
      if (remote == null) setTag(station, e.getKey(), e.getValue());
      else try { BTemplateChannel.of(remote).setTag(e.getKey(), e.getValue()); }
      catch (Exception x) { throw new IllegalStateException(x.getMessage(), x); }
    }
  }

  /** Adds (or sets) the tag as a direct tag of the station. */
  public static void setTag(BStation station, String tag, String value)
  {
    String n = SlotPath.escape(tag);
    if (station.getProperty(n) == null) station.add(n, BString.make(value));
    else station.set(n, BString.make(value));
  }

  /** The history extensions under the station that are not enabled. */
  public BHistoryExt[] unconfigurableHistoryExtensions(BStation station)
  {
    List<BHistoryExt> l = new ArrayList<>();
    collect(station, l);
    return l.toArray(new BHistoryExt[0]);
  }

  private static void collect(BComponent c, List<BHistoryExt> l)
  {
    for (BComponent k : c.getChildComponents())
    {
      if (k instanceof BHistoryExt && !((BHistoryExt)k).getEnabled()) l.add((BHistoryExt)k);
      collect(k, l);
    }
  }

  public static class DeployedWorksheet
  {
    public String title, templateFile, templateType, version, uid, vendor;
    public List<DeployedRoot> deployedRoots = new ArrayList<>();
  }

  public static class DeployedRoot
  {
    public String parentComponentSlotPath, deployName, displayName, deviceTarget, position;
    public boolean enableHistories;
    public Map<String, String> configs, tags;
    public BComponent deployedTemplate;
  }

  public static final Lexicon lex = Lexicon.make("template");
  protected static final Logger log = Logger.getLogger("template");
  protected static final Level IMPORT_LOG_LEVEL = Level.FINE;
}
