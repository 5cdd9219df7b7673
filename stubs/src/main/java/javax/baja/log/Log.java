// Stand-in for the host framework: a named log over java.util.logging.
package javax.baja.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log
{
  public static Log getLog(String name) { return new Log(Logger.getLogger(name)); }

  private Log(Logger logger) { this.logger = logger; }

  public void error(String msg) { logger.severe(msg); }
  public void error(String msg, Throwable t) { logger.log(Level.SEVERE, msg, t); }
  public void warning(String msg) { logger.warning(msg); }
  public void message(String msg) { logger.info(msg); }
  public void trace(String msg) { logger.finest(msg); }
  public boolean isTraceOn() { return logger.isLoggable(Level.FINEST); }

  private final Logger logger;

  public String getLogName() { return logger.getName(); }
  public void trace(String msg, Throwable t) { logger.log(Level.FINEST, msg, t); }
  public void message(String msg, Throwable t) { logger.log(Level.INFO, msg, t); }
}
