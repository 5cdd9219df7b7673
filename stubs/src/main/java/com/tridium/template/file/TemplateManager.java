// Stand-in for the host framework: finds the template files of a directory by uid and vendor.
package com.tridium.template.file;

import javax.baja.file.BIFile;
import javax.baja.file.BIDirectory;

public class TemplateManager
{
  /** The directory searched. */
  protected BIDirectory getTemplateDirectory() { return NtplUtil.getTemplateDirectory(); }

  /** The template whose file holds "uid=" and "vendor=" lines with these values, or null. */
  public TemplateInfo getTemplate(String uid, String vendor)
  {
    BIDirectory dir = getTemplateDirectory();
    if (dir == null) return null;
    for (BIFile f : dir.listFiles())
    {
      String ext = f.getExtension();
      if (!ext.equalsIgnoreCase("ntpl") && !ext.equalsIgnoreCase("napl")) continue;
      BNtplFile n = f instanceof BNtplFile ? (BNtplFile)f : new BNtplFile(NtplUtil.store(f));
      try
      {
        java.util.Map<String, String> e = n.getEntries();
        if (uid.equals(e.get("uid")) && vendor.equals(e.get("vendor"))) return new TemplateInfo(n);
      }
      catch (Exception ex) { /* not a template: skipped */ }
    }
    return null;
  }

  public static class TemplateInfo
  {
    public TemplateInfo(BNtplFile file) { this.file = file; }
    public BNtplFile getNtplFile() { return file; }
    private final BNtplFile file;
  }
}
