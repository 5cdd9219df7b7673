/*
 * Jetty's logging calls are carried into java.util.logging. Warn, info, debug and ignore map to
 * WARNING, INFO, FINE and FINEST, and every overload ends in the private log method. That method
 * skips disabled levels, fills the "{}" placeholders and publishes one LogRecord under this
 * logger's name. Child loggers that Jetty asks for are named under "jetty".
 */
package com.tridium.jetty;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.jetty.util.log.AbstractLogger;

/**
 * Jetty's log, written to the station's java.util.logging loggers
 * ("jetty" and "jetty.<name>").
 */
public final class NiagaraLogger
  extends AbstractLogger
{
  public static final NiagaraLogger defaultLogger = new NiagaraLogger("jetty");

  private NiagaraLogger(String name)
  {
    this.name = name;
    this.log = Logger.getLogger(name);
  }

  @Override
  protected org.eclipse.jetty.util.log.Logger newLogger(String fullname)
  {
    // A name that already starts with "jetty" is kept as is. Any other name gets the prefix, so
    // "org.eclipse.jetty.server" becomes "jetty.org.eclipse.jetty.server".
    return new NiagaraLogger(fullname.startsWith("jetty") ? fullname : "jetty." + fullname);
  }

  public String getName() { return name; }

  public void warn(String msg, Object... args) { log(Level.WARNING, msg, args, null); }
  public void warn(Throwable thrown) { log(Level.WARNING, "", null, thrown); }
  public void warn(String msg, Throwable thrown) { log(Level.WARNING, msg, null, thrown); }
  public void info(String msg, Object... args) { log(Level.INFO, msg, args, null); }
  public void info(Throwable thrown) { log(Level.INFO, "", null, thrown); }
  public void info(String msg, Throwable thrown) { log(Level.INFO, msg, null, thrown); }
  public void debug(String msg, Object... args) { log(Level.FINE, msg, args, null); }
  public void debug(String msg, long value) { log(Level.FINE, msg, new Object[]{ value }, null); }
  public void debug(Throwable thrown) { log(Level.FINE, "", null, thrown); }
  public void debug(String msg, Throwable thrown) { log(Level.FINE, msg, null, thrown); }
  public void ignore(Throwable ignored) { log(Level.FINEST, "ignored", null, ignored); }

  public boolean isDebugEnabled() { return log.isLoggable(Level.FINE); }
  /**
   * Disabling sets the level to null rather than to a fixed level, so the logger goes back to
   * inheriting its parent's level.
   */
  public void setDebugEnabled(boolean enabled) { log.setLevel(enabled ? Level.FINE : null); }

  private void log(Level level, String msg, Object[] args, Throwable thrown)
  {
    // The level is checked before format runs, so a disabled level costs no string building.
    if (!log.isLoggable(level)) return;
    LogRecord r = new LogRecord(level, format(msg, args));
    r.setLoggerName(name);
    // Setting the source class and method explicitly makes the record carry the logger name, not a
    // caller looked up from the stack.
    r.setSourceClassName(name);
    r.setSourceMethodName("");
    r.setThrown(thrown);
    log.log(r);
  }

  /** Jetty's "{}" placeholders, filled in order. */
  private static String format(String msg, Object[] args)
  {
    // Each argument fills the next "{}": "a {} b {}" with [1, 2] gives "a 1 b 2". Extra arguments
    // are appended after a space: "x {}" with [1, 2] gives "x 1 2". Placeholders left unfilled
    // stay as text: "a {} b {}" with [1] gives "a 1 b {}".
    if (args == null || args.length == 0 || msg == null) return msg;
    StringBuilder b = new StringBuilder();
    int start = 0;
    for (Object arg : args)
    {
      int at = msg.indexOf("{}", start);
      if (at < 0) { b.append(msg, start, msg.length()).append(' ').append(arg); start = msg.length(); continue; }
      b.append(msg, start, at).append(arg);
      start = at + 2;
    }
    return b.append(msg.substring(Math.min(start, msg.length()))).toString();
  }

  private final String name;
  private final Logger log;
}
