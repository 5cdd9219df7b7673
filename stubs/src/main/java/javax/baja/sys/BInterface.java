// Stand-in for the host framework: base of the host's typed interfaces.
package javax.baja.sys;

public interface BInterface extends BIObject
{
}
