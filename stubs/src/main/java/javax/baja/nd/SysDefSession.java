// Stand-in for the host framework: a session with a provider of the system definition (the stations and their roles).
package javax.baja.nd;

import javax.baja.nre.util.Array;
import javax.baja.sys.Context;

public interface SysDefSession extends Context
{
  boolean isOpen();
  /** The service types of the station. */
  Array getServices(BINiagaraStation station);
  BINiagaraStation getStation(String stationName);
  void close();
}
