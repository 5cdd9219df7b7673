// Stand-in for the host framework: the station's template service; installs application templates as jobs (its proxy in a remote station, in that station).
package com.tridium.template;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.template.job.BInstallApplicationTemplateJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTemplateService extends BAbstractService
{
  /** Starts the install of the application template file; the ord of the job. */
  public BOrd checkAndInstallApplicationTemplate(BOrd templateFile) throws Exception
  {
    BFoxSession remote = BFoxSession.of(this);
    return remote != null ? BTemplateChannel.of(remote).install(templateFile) : new BInstallApplicationTemplateJob(templateFile).submit(null);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTemplateService.class);
}
