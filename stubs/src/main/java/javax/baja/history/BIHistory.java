// Stand-in for the host framework: a history (a log of timestamped records), the target of chart agents.
package javax.baja.history;

import javax.baja.sys.BInterface;

public interface BIHistory extends BInterface
{

  BHistoryConfig getConfig();
}
