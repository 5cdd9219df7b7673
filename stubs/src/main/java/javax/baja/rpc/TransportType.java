// Stand-in for the host framework: the transports a remote call may come by.
package javax.baja.rpc;

public enum TransportType
{
  fox, box
}
