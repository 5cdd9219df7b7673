// Stand-in for the host framework: walks a sequence of objects.
package javax.baja.sys;

public interface Cursor<T> extends AutoCloseable
{
  boolean next();
  T get();
  Context getContext();
  void close();
}
