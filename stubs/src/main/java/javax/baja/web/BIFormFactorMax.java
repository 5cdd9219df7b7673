// Stand-in for the host framework: marks a web agent as usable in the full-size form factor.
package javax.baja.web;

import javax.baja.sys.BInterface;

public interface BIFormFactorMax extends BInterface
{
}
