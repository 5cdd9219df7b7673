// Stand-in for the host framework: a dependency on a part (name, part type, vendor, lowest vendor version).
package com.tridium.install;

import java.util.Objects;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;
import com.tridium.install.part.BPart;

public class BDependency extends BStruct
{
  public BDependency() {}
  public BDependency(String partName, String partTypeSpec, BVersion version) { this.partName = partName; this.partTypeSpec = partTypeSpec; this.version = version; }

  /** From a dependency element: name, type (part type spec, default install:ModulePart), vendor, vendorVersion. */
  public static BDependency make(XElem e)
  {
    return new BDependency(e.get("name"), e.get("type", "install:ModulePart"), BVersion.make(e.get("vendor", ""), e.get("vendorVersion", "")));
  }

  public String getPartName() { return partName; }
  public String getPartTypeSpec() { return partTypeSpec; }
  public Type getPartType() { return Sys.getType(partTypeSpec); }
  public PartSpec getPartSpec() { return new PartSpec(partName, partTypeSpec); }
  public BVersion getVersion() { return version; }
  public BIcon getIcon() { return BPart.getPartTypeIcon(getPartType()); }

  /** A dependency on the platform itself (its operating system or runtime). */
  public boolean isPlatformDependency() { return getPartType() != com.tridium.install.part.BModulePart.TYPE; }

  /** Met by a part of the same name (a "*" pattern matches) and type whose version is not lower. */
  public boolean isMetBy(BPart part)
  {
    return part.getType() == getPartType() && BPart.matchesName(part.getPartName(), partName)
      && part.getVersion().getVendorVersion().compareTo(version.getVendorVersion()) >= 0;
  }

  public String encodeToString() { return partTypeSpec + " " + partName + " " + version; }
  public String toString() { return partName + " " + version.getVendorVersionString() + (version.getVendor().isEmpty() ? "" : " (" + version.getVendor() + ")"); }

  /** The text, and the exclusion that the "exclusion" facet of the context names. */
  public String toString(Context cx)
  {
    Object excl = cx == null || cx.getFacets() == null ? null : cx.getFacets().get("exclusion");
    return excl == null ? toString() : toString() + ", excluding " + excl.toString().substring(excl.toString().indexOf(' ') + 1);
  }

  public boolean equals(Object o) { return o instanceof BDependency && encodeToString().equals(((BDependency)o).encodeToString()); }
  public int hashCode() { return Objects.hash(encodeToString()); }

  private String partName = "", partTypeSpec = "install:ModulePart";
  private BVersion version = BVersion.make("");
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDependency.class);
}
