// Stand-in for the host framework: web development mode of a module (unminified scripts), on when the system property webdev.<module> is true.
package javax.baja.web;

public final class WebDev
{
  private WebDev(String module) { this.module = module; }

  public static WebDev get(String module) { return new WebDev(module); }

  public boolean isEnabled() { return Boolean.getBoolean("webdev." + module); }

  private final String module;

  /** When the web development settings last changed: none are kept, so the start of this run. */
  public static javax.baja.sys.BAbsTime getLastModified() { return STARTED; }
  private static final javax.baja.sys.BAbsTime STARTED = javax.baja.sys.BAbsTime.now();
}
