// Stand-in for the host framework: a template file as the deploy tools see it: it checks the modules the template needs against the target station.
package com.tridium.template.ui.file;

import com.tridium.install.BVersion;
import com.tridium.template.file.BNtplFile;
import com.tridium.template.file.NtplUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.baja.file.BIFileStore;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWbDeployableNtplFile extends BNtplFile
{
  public BWbDeployableNtplFile() {}
  public BWbDeployableNtplFile(BIFileStore store) { super(store); }

  /** The same file, deployable. */
  public static BWbDeployableNtplFile make(BNtplFile f)
  {
    return new BWbDeployableNtplFile(NtplUtil.store(f));
  }

  /**
   * The modules the template needs that the station of the component lacks (first map, name to
   * version wanted), and those it has (second map).
   */
  public List<Map<String, BVersion>> checkRemoteModuleDependencies(BComponent target)
  {
    List<String> has = Arrays.asList(Sys.getRegistry().getModuleNames());
    Map<String, BVersion> missing = new LinkedHashMap<>(), found = new LinkedHashMap<>();
    Map<String, String> modules;
    try { modules = getModules(); }
    catch (Exception e) { throw new IllegalStateException("Cannot read " + getFileName(), e); }
    for (Map.Entry<String, String> e : modules.entrySet())
      (has.contains(e.getKey()) ? found : missing).put(e.getKey(), BVersion.make(e.getValue()));
    List<Map<String, BVersion>> l = new ArrayList<>();
    l.add(missing);
    l.add(found);
    return l;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbDeployableNtplFile.class);
}
