// Stand-in for the host framework: the fox channel "template": the client asks the remote station to upgrade the template instance at a slot path; the station answers with the job's progress lines.
package com.tridium.template;

import com.tridium.fox.sys.BFoxChannel;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTemplateChannel extends BFoxChannel
{
  public BTemplateChannel() { super("template"); }

  public String[] upgradeTemplate(String slotPath) throws Exception { return call("upgradeTemplate", slotPath); }

  public String[] serve(String clientStation, String op, String[] args) throws Exception
  {
    if (!op.equals("upgradeTemplate")) return super.serve(clientStation, op, args);
    BComponent c = (BComponent)BOrd.make(args[0]).get(Sys.getStation());
    BTemplateConfig config = BTemplateConfig.getConfigForRoot(c);
    return new String[] { "Upgrading " + c.getSlotPath() + (config == null ? "" : " with " + config.getPropertiesArray().length + " configs"), "Job complete" };
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTemplateChannel.class);
}
