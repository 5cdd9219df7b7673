// Stand-in for the host framework: panes of the licence views (what a sync added, updated and removed), the licence request.
package com.tridium.platform.ui.license;

import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbShell;
import com.tridium.platform.license.IFileInfo;
import com.tridium.platform.ui.util.BIndentPane;
import com.tridium.workbench.tools.BRequestLicenseTool;

public final class UiUtil
{
  private UiUtil() {}

  public static BWidget buildUpdateDescription(String message, IFileInfo[] added, IFileInfo[] updated, IFileInfo[] removed)
  {
    return buildUpdateDescription(message, null, added, updated, removed);
  }

  public static BWidget buildUpdateDescription(String message, String footer, IFileInfo[] added, IFileInfo[] updated, IFileInfo[] removed)
  {
    BIndentPane p = new BIndentPane();
    p.add(message);
    p.indent();
    for (IFileInfo i : added) p.add("added " + i.getInstalledFileName());
    for (IFileInfo i : updated) p.add("updated " + i.getInstalledFileName());
    for (IFileInfo i : removed) p.add("removed " + i.getInstalledFileName());
    p.unindent();
    if (footer != null) p.add(footer);
    return p;
  }

  public static void requestLicense(BWbShell shell, String hostId) throws Exception { BRequestLicenseTool.requestLicense(shell, hostId); }
}
