// Stand-in for the host framework: installs an application template file on the station: the template's root component (its "type=" line) goes under the station with a BTemplateConfig beside it.
package com.tridium.template.job;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.fox.sys.file.BFoxFileSpace;
import com.tridium.template.BTemplateChannel;
import com.tridium.template.BTemplateConfig;
import com.tridium.template.file.BNtplFile;
import com.tridium.template.file.NtplUtil;
import java.util.Map;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.job.BSimpleJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public class BInstallApplicationTemplateJob extends BSimpleJob
{
  public static final Property fileOrd = newProperty(0, BOrd.NULL, null);
  public BOrd getFileOrd() { return (BOrd)get(fileOrd); }

  public BInstallApplicationTemplateJob() {}
  public BInstallApplicationTemplateJob(BOrd file) { set(fileOrd, file, null); }

  /**
   * Copies the template file into the station's template cache (kept when it is that file already); the copy. A remote
   * station's proxy has it copied into that station's cache over fox, and the copy is its file there.
   */
  public static BIFile copyApplicationTemplateToStation(BNtplFile file, BStation station) throws Exception
  {
    BFoxSession remote = BFoxSession.of(station);
    if (remote != null)
    {
      String path = BTemplateChannel.of(remote).copy(file.getFileName(), file.read());
      return new BFoxFileSpace(remote.getConnection().getChannels().getFileChannel()).findFile(new FilePath(path));
    }
    FilePath path = new FilePath("^templateCache/" + file.getFileName());
    BIFile copy = BFileSystem.INSTANCE.findFile(path);
    java.io.File source = BFileSystem.toFile(file.getFilePath());
    if (copy != null && source.exists() && java.nio.file.Files.isSameFile(source.toPath(), BFileSystem.toFile(path).toPath())) return copy;
    return writeToTemplateCache(file.getFileName(), file.read());
  }

  /** Writes the bytes into this station's template cache as that file; the file. */
  public static BIFile writeToTemplateCache(String fileName, byte[] content) throws Exception
  {
    FilePath path = new FilePath("^templateCache/" + fileName);
    BIFile copy = BFileSystem.INSTANCE.findFile(path);
    if (copy == null) copy = BFileSystem.INSTANCE.makeFile(path, null);
    copy.write(content);
    return copy;
  }

  public void run(Context cx) throws Exception
  {
    BIFile f = (BIFile)getFileOrd().get(Sys.getStation());
    BNtplFile n = new BNtplFile(NtplUtil.store(f));
    Map<String, String> e = n.getEntries();
    String type = e.get("type");
    if (type == null) throw new IllegalArgumentException(f.getFileName() + " names no type");
    BComponent station = Sys.getStation();
    String name = e.getOrDefault("name", BTypeSpec.make(type).getTypeName());
    station.add(name, (BComponent)BTypeSpec.make(type).getResolvedType().getInstance());
    log().message("Installed " + name + " (" + type + ")");
    if (BTemplateConfig.getConfigForRoot(station) == null) station.add("TemplateConfig", new BTemplateConfig());
    log().message("Job complete");
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInstallApplicationTemplateJob.class);
}
