// Stand-in for the host framework: a component that the station offers as a service.
package javax.baja.sys;

public interface BIService extends BInterface
{
  default Type[] getServiceTypes() { return new Type[] { getType() }; }
  default void serviceStarted() throws Exception {}
  default void serviceStopped() throws Exception {}
  default boolean isServiceEnabled() { return true; }
}
