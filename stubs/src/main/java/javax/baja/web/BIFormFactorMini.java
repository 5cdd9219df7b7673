// Stand-in for the host framework: marks a web agent as usable in the mini (field editor) form factor.
package javax.baja.web;

import javax.baja.sys.BInterface;

public interface BIFormFactorMini extends BInterface
{
}
