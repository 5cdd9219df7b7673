// Stand-in for the host framework: a container of devices that knows its network.
package javax.baja.driver;

public interface BIDeviceFolder
{
  BDeviceNetwork getNetwork();
}
