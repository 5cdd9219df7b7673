// Stand-in for the host framework: the brand properties of this installation (<niagara.home>/etc/brand.properties).
package com.tridium.platform.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.baja.sys.Sys;

public final class BrandProps
{
  /** Read from the file each time; an absent file gives no properties. */
  public static BrandProps getLocalInstance()
  {
    Properties p = new Properties();
    File f = new File(Sys.getNiagaraHome(), "etc/brand.properties");
    if (f.isFile())
      try (InputStream in = new FileInputStream(f)) { p.load(in); }
      catch (Exception e) { System.err.println("Cannot read " + f + ": " + e); }
    return new BrandProps(p);
  }

  private BrandProps(Properties p) { this.props = p; }

  public String get(String key, String def) { return props.getProperty(key, def); }
  public String[] getKeys() { return props.stringPropertyNames().toArray(new String[0]); }

  private final Properties props;
}
