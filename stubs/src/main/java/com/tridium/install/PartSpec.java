// Stand-in for the host framework: a part named by its name and part type spec.
package com.tridium.install;

import java.util.Objects;

public final class PartSpec
{
  public PartSpec(String name, String partTypeSpec) { this.name = name; this.partTypeSpec = partTypeSpec; }

  public String getName() { return name; }
  public String getPartTypeSpec() { return partTypeSpec; }

  public boolean equals(Object o) { return o instanceof PartSpec && ((PartSpec)o).name.equals(name) && ((PartSpec)o).partTypeSpec.equals(partTypeSpec); }
  public int hashCode() { return Objects.hash(name, partTypeSpec); }
  public String toString() { return partTypeSpec + " " + name; }

  private final String name, partTypeSpec;
}
