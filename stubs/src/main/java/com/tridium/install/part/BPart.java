// Stand-in for the host framework: a part that a host holds or an installable provides (name and version).
package com.tridium.install.part;

import com.tridium.install.BVersion;
import javax.baja.sys.BIcon;
import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BPart extends BStruct
{
  protected BPart() {}
  protected BPart(String name, BVersion version) { this.name = name; this.version = version; }

  public String getPartName() { return name; }
  public BVersion getVersion() { return version; }

  /** Whether installing software can replace this part (an operating system cannot be). */
  public boolean isInstallable() { return true; }

  public static BIcon getPartTypeIcon(Type type) { return BIcon.std(type == null ? "file.png" : type.getTypeName().toLowerCase() + ".png"); }

  /** A name matches the pattern, where "*" in the pattern stands for any text. */
  public static boolean matchesName(String name, String pattern)
  {
    if (name == null || pattern == null) return false;
    StringBuilder re = new StringBuilder();
    String[] pieces = pattern.split("\\*", -1);
    for (int i = 0; i < pieces.length; ++i) re.append(i > 0 ? ".*" : "").append(java.util.regex.Pattern.quote(pieces[i]));
    return name.matches(re.toString());
  }

  public String toString() { return name + " " + version; }

  private String name = "";
  private BVersion version = BVersion.make("");
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPart.class);
}
