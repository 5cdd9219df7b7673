// Stand-in for the host framework: a distribution: a zip whose dist.xml names it (name, vendor, vendorVersion, description,
// releaseDate) and lists the parts it installs (part elements), its dependencies and its exclusions.
package com.tridium.install.installable;

import java.io.IOException;
import com.tridium.install.BDependency;
import com.tridium.install.BRemoteDaemonPlatform;
import com.tridium.install.BVersion;
import com.tridium.install.part.BModulePart;
import com.tridium.install.part.BNrePart;
import com.tridium.install.part.BOsPart;
import com.tridium.install.part.BPart;
import com.tridium.platform.daemon.file.StoreCache;
import com.tridium.platform.daemon.task.DaemonSessionTaskListener;
import javax.baja.sys.BVector;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

public class BDistribution extends BInstallable
{
  public BDistribution() {}
  public BDistribution(String fileName, byte[] content) throws IOException { this.fileName = fileName; load(content, "dist.xml"); }

  public String getInstallableName() { return elem.get("name"); }
  public String getInstallableFileName() { return fileName; }
  public BVersion getVersion() { return BVersion.make(elem.get("vendor", ""), elem.get("vendorVersion", "")); }

  public BDependency[] getAllExclusions() { return deps("exclusion"); }

  /** The parts it installs, one property each. */
  public BVector getParts()
  {
    BVector parts = new BVector();
    for (XElem p : elem.elems("part"))
    {
      BVersion v = BVersion.make(p.get("vendor", ""), p.get("vendorVersion", ""));
      String type = p.get("type", "install:ModulePart");
      BPart part = type.equals("install:NrePart") ? new BNrePart(p.get("name"), v) : type.equals("install:OsPart") ? new BOsPart(p.get("name"), v)
        : new BModulePart(p.get("name"), v, "", java.util.Optional.empty(), new BDependency[0], this);
      parts.add(null, part);
    }
    return parts;
  }

  /** Whether any part it installs is missing on the platform or older there. */
  public boolean hasFileUpdates(BRemoteDaemonPlatform platform, StoreCache cache, Object cancel, DaemonSessionTaskListener listener) throws Exception
  {
    BVector parts = getParts();
    for (javax.baja.sys.Property p : parts.getPropertiesArray())
    {
      BPart part = (BPart)parts.get(p);
      BPart there = platform.getPart(new BDependency(part.getPartName(), part.getType().toString(), part.getVersion()));
      if (there == null) return true;
    }
    return false;
  }

  public void close() {}

  private String fileName = "";
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDistribution.class);
}
