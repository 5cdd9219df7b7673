// Stand-in for the host framework: the pending result of posted work.
package javax.baja.util;

public interface IFuture
{
}
