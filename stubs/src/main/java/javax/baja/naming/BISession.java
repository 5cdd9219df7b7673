// Stand-in for the host framework: a session through which a remote station's components are reached.
package javax.baja.naming;

public interface BISession
{
}
