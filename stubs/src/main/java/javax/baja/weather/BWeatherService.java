// Stand-in for the host framework: the weather service; its reports are its children, each with a provider.
package javax.baja.weather;

import java.util.logging.Logger;

import javax.baja.sys.Action;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWeatherService extends BAbstractService
{
  public static final Logger log = Logger.getLogger("weather");

  /** Asks the provider of each report for new weather, as the service does at its start. */
  public static final Action updateAll = newAction(0, null);
  public void updateAll() { invoke(updateAll, null, null); }

  public void doUpdateAll()
  {
    for (BWeatherReport r : getChildren(BWeatherReport.class))
      for (BWeatherProvider p : r.getChildren(BWeatherProvider.class))
      {
        p.updateReport();
        p.updateSunStatus();
      }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWeatherService.class);
}
