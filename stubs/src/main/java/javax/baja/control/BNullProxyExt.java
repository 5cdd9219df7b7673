// Stand-in for the host framework: the proxy extension of a point that has no source.
package javax.baja.control;

public class BNullProxyExt extends BAbstractProxyExt
{
}
