// Stand-in for the host framework: the fox channel "template": the client asks the remote station to upgrade the template instance at a slot path
// (the station answers with the job's progress lines), and, for an application template installed on it, to copy the file into its template
// cache, to start the install, to tell the install job's state and log, to read and set its template config and to tag it.
package com.tridium.template;

import com.tridium.fox.sys.BFoxChannel;
import com.tridium.fox.sys.BFoxSession;
import com.tridium.template.job.BInstallApplicationTemplateJob;
import com.tridium.template.ui.BulkDeployUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTemplateChannel extends BFoxChannel
{
  public BTemplateChannel() { super("template"); }

  /** The template channel of the session's connection. */
  public static BTemplateChannel of(BFoxSession session) { return (BTemplateChannel)session.getConnection().getChannels().get("template", TYPE); }

  public String[] upgradeTemplate(String slotPath) throws Exception { return call("upgradeTemplate", slotPath); }
  public String stationName() throws Exception { return call("stationName")[0]; }
  /** Copies the bytes into the remote template cache as that file; its path there. */
  public String copy(String fileName, byte[] content) throws Exception { return call("copy", fileName, Base64.getEncoder().encodeToString(content))[0]; }
  /** Starts the install of the remote station's template file; the ord of its job there. */
  public BOrd install(BOrd file) throws Exception { return BOrd.make(call("install", file.toString())[0]); }
  /** The remote job's type spec, state tag and log items. */
  public String[] job(BOrd job) throws Exception { return call("job", job.toString()); }
  /** The name/value pairs of the remote station's template config, or null when it has none. */
  public String[] config() throws Exception { String[] r = call("config"); return r.length == 0 ? null : Arrays.copyOfRange(r, 1, r.length); }
  public void setConfig(String name, String value) throws Exception { call("setConfig", name, value); }
  public void setTag(String name, String value) throws Exception { call("setTag", name, value); }

  public String[] serve(String clientStation, String op, String[] args) throws Exception
  {
    BStation station = Sys.getStation();
    switch (op)
    {
      case "upgradeTemplate":
        BComponent c = (BComponent)BOrd.make(args[0]).get(station);
        BTemplateConfig config = BTemplateConfig.getConfigForRoot(c);
        return new String[] { "Upgrading " + c.getSlotPath() + (config == null ? "" : " with " + config.getPropertiesArray().length + " configs"), "Job complete" };
      case "stationName": return new String[] { station.getStationName() };
      case "copy": return new String[] { BInstallApplicationTemplateJob.writeToTemplateCache(args[0], Base64.getDecoder().decode(args[1])).getFilePath().getBody() };
      case "install":
        return new String[] { ((BTemplateService)Sys.getService(BTemplateService.TYPE)).checkAndInstallApplicationTemplate(BOrd.make(args[0])).toString() };
      case "job":
        BJob job = (BJob)BOrd.make(args[0]).get(station);
        List<String> r = new ArrayList<>(Arrays.asList(job.getType().toString(), job.getJobState().getTag()));
        r.addAll(Arrays.asList(job.log().getItems()));
        return r.toArray(new String[0]);
      case "config":
        BTemplateConfig own = BTemplateConfig.getConfigForRoot(station);
        if (own == null) return new String[0];
        List<String> pairs = new ArrayList<>(Arrays.asList(own.getName()));
        for (Property p : own.getPropertiesArray()) { pairs.add(p.getName()); pairs.add(own.get(p).toString()); }
        return pairs.toArray(new String[0]);
      case "setConfig": BTemplateConfig.getConfigForRoot(station).setConfig(args[0], args[1]); return new String[0];
      case "setTag": BulkDeployUtil.setTag(station, args[0], args[1]); return new String[0];
      default: return super.serve(clientStation, op, args);
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTemplateChannel.class);
}
