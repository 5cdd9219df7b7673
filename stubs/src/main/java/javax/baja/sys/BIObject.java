// Stand-in for the host framework: the interface every host object implements.
package javax.baja.sys;

public interface BIObject
{
  Type getType();
}
