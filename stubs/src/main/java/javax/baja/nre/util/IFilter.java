// Stand-in for the host framework: accepts or rejects an object.
package javax.baja.nre.util;

public interface IFilter
{
  boolean accept(Object obj);
}
