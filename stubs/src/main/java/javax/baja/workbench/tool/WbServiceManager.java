// Stand-in for the host framework: keeps the running Workbench tool services, one instance of each type.
package javax.baja.workbench.tool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.registry.TypeInfo;

public final class WbServiceManager
{
  static final WbServiceManager INSTANCE = new WbServiceManager();

  public boolean isRunning(TypeInfo type) { return running.containsKey(type.toString()); }

  /** Starts the service of the type (once; its start runs serviceStarted) and gives it. */
  public synchronized BWbService start(TypeInfo type) throws Exception
  {
    BWbService s = running.get(type.toString());
    if (s != null) return s;
    s = (BWbService)type.getInstance();
    s.start();
    running.put(type.toString(), s);
    return s;
  }

  /** Stops the service of the type, if it runs. */
  public synchronized void stop(TypeInfo type) throws Exception
  {
    BWbService s = running.remove(type.toString());
    if (s != null) s.stop();
  }

  /** Stops every running service, as the Workbench does when it closes. */
  public synchronized void stopAll() throws Exception
  {
    for (String t : new java.util.ArrayList<>(running.keySet())) running.remove(t).stop();
  }

  private final Map<String, BWbService> running = new ConcurrentHashMap<>();
}
