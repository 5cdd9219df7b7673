// Stand-in for the host framework: the Workbench tool that runs jobs; a submitted job runs under the station's jobs.
package com.tridium.workbench.util;

import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.tool.BWbService;

public class BWbJobService extends BWbService
{
  /** Starts the job; its ord. */
  public BOrd submit(BJob job, Context cx) { return job.submit(cx); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbJobService.class);
}
