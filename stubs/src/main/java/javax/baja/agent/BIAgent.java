// Stand-in for the host framework: marks a type that is registered as an agent on other types.
package javax.baja.agent;

import javax.baja.sys.BInterface;

public interface BIAgent extends BInterface
{
}
