// Stand-in for the host framework: the interface every host object implements.
package javax.baja.sys;

public interface BIObject
{
  Type getType();

  /** This object as the class, which it must be. */
  default <T> T as(Class<T> cls) { return cls.cast(this); }
}
