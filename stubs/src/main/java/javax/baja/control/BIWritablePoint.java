// Stand-in for the host framework: a control point that can be commanded.
package javax.baja.control;

public interface BIWritablePoint
{
}
