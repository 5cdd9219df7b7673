// Stand-in for the host framework: the tool that requests a licence from the licensing portal; the portal refuses.
package com.tridium.workbench.tools;

import java.io.IOException;
import javax.baja.workbench.BWbShell;

public final class BRequestLicenseTool
{
  private BRequestLicenseTool() {}

  public static void requestLicense(BWbShell shell, String hostId) throws IOException
  {
    throw new IOException("The licensing portal refuses the licence request for host " + hostId);
  }
}
