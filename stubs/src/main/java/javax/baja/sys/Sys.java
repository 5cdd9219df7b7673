// Stand-in for the host framework: the static entry of the host (types, registry, services, station).
package javax.baja.sys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.baja.registry.Registry;
import javax.baja.registry.TypeInfo;

/**
 * Static host entry for the stubs: the registry loads lazily once, Types are cached per class,
 * services sit in a copy-on-write list searched in registration order, and paths come from system
 * properties.
 */
public final class Sys
{
  public static final Logger log = Logger.getLogger("sys");

  public static synchronized Registry getRegistry()
  {
    if (registry == null) registry = Registry.load();
    return registry;
  }

  /** The type of a class, as its folder's registry file names it. */
  public static Type loadType(Class<?> cls)
  {
    return TYPES.computeIfAbsent(cls, c -> {
      TypeInfo info = getRegistry().getTypeInfo(c);
      if (info == null)
      {
        String pkg = c.getPackageName();
        String name = c.getSimpleName();
        String module = getRegistry().getModuleOfPackage(pkg);
        // A class missing from the registry gets its package's registered module, or else the last
        // package segment, and loses a leading B: a.b.BFoo gives module b, name Foo.
        info = new TypeInfo(module != null ? module : pkg.substring(pkg.lastIndexOf('.') + 1), name.startsWith("B") ? name.substring(1) : name, c.getName());
      }
      return new Type(info, c);
    });
  }

  public static Type getType(String spec)
  {
    TypeInfo info = getRegistry().getType(spec);
    Class<?> c = getRegistry().loadClass(info);
    if (c == null) throw new TypeNotFoundException(spec);
    return loadType(c);
  }

  public static BModule loadModule(String name) { return BModule.make(name); }
  public static BModule getModuleForClass(Class<?> cls) { return loadType(cls).getModule(); }

////////////////////////////////////////////////////////////////
// Station and services
////////////////////////////////////////////////////////////////

  public static BStation getStation() { return station; }
  public static boolean isStationStarted() { return stationStarted; }

  /** Set by the station start. */
  public static void setStation(BStation s, boolean started) { station = s; stationStarted = started; }

  static void register(BIService s) { services.add(s); }
  static void unregister(BIService s) { services.remove(s); }

  public static BComponent getService(Type type)
  {
    return (BComponent)findService(type).orElseThrow(() -> new ServiceNotFoundException(String.valueOf(type)));
  }

  public static Optional<BIService> findService(Type type)
  {
    for (BIService s : services) if (s.getType().is(type)) return Optional.of(s);
    return Optional.empty();
  }

  public static BComponent[] getServices(Type type)
  {
    List<BComponent> l = new ArrayList<>();
    for (BIService s : services) if (s.getType().is(type)) l.add((BComponent)s);
    return l.toArray(new BComponent[0]);
  }

////////////////////////////////////////////////////////////////
// Environment
////////////////////////////////////////////////////////////////

  public static File getNiagaraHome() { return new File(System.getProperty("niagara.home", ".")); }
  public static File getNiagaraUserHome() { return new File(System.getProperty("niagara.user.home", getNiagaraHome().getPath())); }
  public static File getStationHome() { return new File(System.getProperty("station.home", "station")); }
  public static String getLanguage() { return Locale.getDefault().getLanguage(); }

  private static final java.util.Map<Class<?>, Type> TYPES = new java.util.concurrent.ConcurrentHashMap<>();
  private static final List<BIService> services = new CopyOnWriteArrayList<>();
  private static Registry registry;
  private static volatile BStation station;
  private static volatile boolean stationStarted;

  private Sys() {}

  // Added for the platform module.
  public static javax.baja.license.LicenseManager getLicenseManager() { return LICENSES; }
  public static File getProtectedStationHome() { return new File(System.getProperty("station.protectedHome", getStationHome().getPath())); }
  private static final javax.baja.license.LicenseManager LICENSES = new javax.baja.license.LicenseManager();

  public static BModule getBajaModule() { return BModule.make("baja"); }
  public static String getHostName()
  {
    try { return java.net.InetAddress.getLocalHost().getHostName(); } catch (java.io.IOException e) { return "localhost"; }
  }

  public static Type getType(Class<?> cls) { return loadType(cls); }
  /** The station's auditor: it writes each audit event to the "audit" log. */
  public static javax.baja.security.Auditor getAuditor() { return AUDITOR; }
  private static final javax.baja.security.Auditor AUDITOR = e -> Logger.getLogger("audit").info(e.toString());

  public static Class<?> loadClass(String module, String className) throws ClassNotFoundException
  {
    // Ignores the module argument and loads the class without initialising it.
    return Class.forName(className, false, Sys.class.getClassLoader());
  }

  /** The station has started and run its start-up work. */
  public static boolean atSteadyState() { return isStationStarted(); }
  public static java.net.InetAddress getLocalHost(Context cx)
  {
    try { return java.net.InetAddress.getLocalHost(); } catch (java.io.IOException e) { return java.net.InetAddress.getLoopbackAddress(); }
  }
  /** The version of the baja module. */
  public static javax.baja.util.Version getBajaVersion() { return BModule.getClassVersion(Sys.class); }
}
