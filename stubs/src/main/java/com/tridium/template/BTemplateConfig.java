// Stand-in for the host framework: the configuration values of an installed application template (a property each), kept as a child of the station.
package com.tridium.template;

import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTemplateConfig extends BComponent
{
  /** The config child of the root, or null. */
  public static BTemplateConfig getConfigForRoot(BComponent root)
  {
    BTemplateConfig[] c = root.getChildren(BTemplateConfig.class);
    return c.length == 0 ? null : c[0];
  }

  /** Sets (or adds) the named config value. */
  public void setConfig(String name, String value)
  {
    if (getProperty(name) == null) add(name, BString.make(value));
    else set(name, BString.make(value));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTemplateConfig.class);
}
