// Stand-in for the host framework: the root component of a station; its save action writes the
// station back to the station file it was read from.
package javax.baja.sys;

public class BStation extends BComponent
{
  public static final Property stationName = newProperty(0, "station", null);
  public static final Action save = newAction(0, null);

  public String getStationName() { return getString(stationName); }
  public void setStationName(String v) { setString(stationName, v); }
  public String getStationDisplayName() { return getStationName(); }

  public void save() { invoke(save, null, null); }

  public void doSave() throws Exception
  {
    com.tridium.sys.station.Station.save(saver);
  }

  /** Set by the station start: writes the station file. */
  public interface Saver { void run() throws Exception; }
  public Saver saver;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStation.class);

  /** The station's service container (platform module). */
  public javax.baja.util.BServiceContainer getServices() { return (javax.baja.util.BServiceContainer)get("Services"); }
  public String getStationDisplayName(Context cx) { return getStationDisplayName(); }

  public BIcon getNavIcon() { return BIcon.std("station.png"); }
}
