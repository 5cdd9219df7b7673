// Stand-in for the host framework: the module part that a module file provides (description, release date, dependencies).
package com.tridium.install.part;

import java.util.Optional;
import com.tridium.install.BDependency;
import com.tridium.install.BVersion;
import com.tridium.install.installable.BInstallable;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BModulePart extends BPart
{
  public BModulePart() {}
  public BModulePart(String name, BVersion version, String description, Optional<Long> releaseDate, BDependency[] deps, BInstallable installable)
  {
    super(name, version);
    this.description = description;
    this.releaseDate = releaseDate;
    this.installable = installable;
    for (BDependency d : deps) dependencies.add(null, d);
  }

  public String getDescription() { return description; }
  public Optional<Long> getReleaseDate() { return releaseDate; }
  public BVector getDependencies() { return dependencies; }
  public BInstallable getInstallable() { return installable; }

  /** Released when it has a release date, else unreleased. */
  public Status getStatus() { return releaseDate.isPresent() ? Status.released : Status.unreleased; }

  public enum Status
  {
    released, unreleased;
    public String toString(Context cx) { return name(); }
  }

  private String description = "";
  private Optional<Long> releaseDate = Optional.empty();
  private final BVector dependencies = new BVector();
  private BInstallable installable;
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModulePart.class);
}
