// Stand-in for the host framework: credentials of some kind.
package javax.baja.security;

import javax.baja.sys.BInterface;

public interface BICredentials extends BInterface
{
}
