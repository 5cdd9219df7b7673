// Stand-in for the host framework: the embedded web browser; its profiling log.
package com.tridium.workbench.web.browser;

import java.util.logging.Logger;

public final class BWebBrowser
{
  private BWebBrowser() {}

  public static final Logger profileLog = Logger.getLogger("web.browser.profile");
}
