// Stand-in for the host framework: a distribution file (.dist) of a file space.
package com.tridium.install.installable;

import java.io.IOException;
import java.io.InputStream;
import javax.baja.file.BDataFile;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDistributionFile extends BDataFile
{
  public BDistributionFile() {}

  public BDistribution makeDistribution(boolean verify) throws IOException
  {
    try (InputStream in = getInputStream()) { return new BDistribution(getFileName(), in.readAllBytes()); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDistributionFile.class);
}
