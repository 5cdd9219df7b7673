// Stand-in for the host framework: marks an agent that charts histories.
package javax.baja.history;

import javax.baja.sys.BInterface;

public interface BIChartableHistoryAgent extends BInterface
{
}
