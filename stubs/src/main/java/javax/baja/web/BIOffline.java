// Stand-in for the host framework: marks a web agent as usable offline.
package javax.baja.web;

import javax.baja.sys.BInterface;

public interface BIOffline extends BInterface
{
}
