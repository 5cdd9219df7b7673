// Stand-in for the host framework: the runtime's log levels, held as properties (logger name.level = LEVEL) and applied to java.util.logging.
package com.tridium.logging;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogSettings
{
  public void setLogLevel(String logger, Level level) { props.setProperty(logger + ".level", level.getName()); }

  public Properties getRawProperties() { return props; }

  /** Applies the levels to the loggers they name. */
  public static void reload(Properties p)
  {
    for (String k : p.stringPropertyNames())
      if (k.endsWith(".level")) Logger.getLogger(k.substring(0, k.length() - 6)).setLevel(Level.parse(p.getProperty(k)));
  }

  private final Properties props = new Properties();
}
