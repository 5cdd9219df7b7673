// Stand-in for the host framework: a cursor over an in-memory sequence.
package javax.baja.sys;

public interface IterableCursor<T> extends Cursor<T>
{
}
