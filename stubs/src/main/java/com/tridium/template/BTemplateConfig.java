// Stand-in for the host framework: the configuration values of an installed application template (a property each), kept as a child of the station (of a remote station's proxy: read from it, and each value set goes to it).
package com.tridium.template;

import com.tridium.fox.sys.BFoxSession;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTemplateConfig extends BComponent
{
  /** The config child of the root, or null. */
  public static BTemplateConfig getConfigForRoot(BComponent root)
  {
    BFoxSession remote = BFoxSession.of(root);
    if (remote != null)
    {
      String[] pairs;
      try { pairs = BTemplateChannel.of(remote).config(); }
      catch (Exception e) { throw new IllegalStateException(e.getMessage(), e); }
      if (root.get("TemplateConfig") != null) root.remove("TemplateConfig");
      if (pairs == null) return null;
      BTemplateConfig copy = new BTemplateConfig();
      for (int i = 0; i + 1 < pairs.length; i += 2) copy.add(pairs[i], BString.make(pairs[i + 1]));
      root.add("TemplateConfig", copy);
    }
    BTemplateConfig[] c = root.getChildren(BTemplateConfig.class);
    return c.length == 0 ? null : c[0];
  }

  /** Sets (or adds) the named config value. */
  public void setConfig(String name, String value)
  {
    BFoxSession remote = BFoxSession.of(this);
    if (remote != null)
    {
      try { BTemplateChannel.of(remote).setConfig(name, value); }
      catch (Exception e) { throw new IllegalStateException(e.getMessage(), e); }
    }
    if (getProperty(name) == null) add(name, BString.make(value));
    else set(name, BString.make(value));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTemplateConfig.class);
}
