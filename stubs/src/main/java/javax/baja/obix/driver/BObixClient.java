// Stand-in for the host framework: an oBIX client device: its HTTP session to the server's lobby, pings, and the reads, invokes and watches of its extensions.
package javax.baja.obix.driver;

import com.tridium.obix.driver.alarm.BObixAlarmDeviceExt;
import com.tridium.obix.driver.history.BObixHistoryDeviceExt;
import com.tridium.obix.driver.point.BObixPointDeviceExt;
import com.tridium.obix.driver.schedule.BR2ScheduleDeviceExt;
import java.util.ArrayList;
import javax.baja.driver.BDevice;
import javax.baja.log.Log;
import javax.baja.status.*;
import javax.baja.sys.*;
import javax.baja.units.BUnit;
import obix.*;
import obix.net.*;

/**
 * Keeps one ObixSession and replaces it whenever the lobby property changes. A ping reads the
 * lobby and its about object to set the vendor flag. The first successful ping while idle engages
 * the client and attaches the point and alarm extensions, and a failed ping sets it back to idle.
 * The make methods turn oBIX objects that have been read into facets, enum ranges, units and
 * status values.
 */
public class BObixClient extends BDevice
{
  public static final Property lobby = newProperty(0, "http://127.0.0.1/obix/", null);
  public String getLobby() { return getString(lobby); }
  public void setLobby(String v) { setString(lobby, v, null); }

  public static final Property watchSafetyFactor = newProperty(0, BRelTime.makeSeconds(30), null);
  public BRelTime getWatchSafetyFactor() { return (BRelTime)get(watchSafetyFactor); }

  public static final Property debugRequests = newProperty(0, false, null);
  public boolean getDebugRequests() { return getBoolean(debugRequests); }
  public static final Property debugResponses = newProperty(0, false, null);
  public boolean getDebugResponses() { return getBoolean(debugResponses); }

  public static final Property alarms = newProperty(0, new BObixAlarmDeviceExt(), null);
  public static final Property points = newProperty(0, new BObixPointDeviceExt(), null);
  public static final Property schedules = newProperty(0, new BR2ScheduleDeviceExt(), null);
  public static final Property histories = newProperty(0, new BObixHistoryDeviceExt(), null);

  public BObixPointDeviceExt getPoints() { return (BObixPointDeviceExt)get("points"); }
  public BObixAlarmDeviceExt getAlarms() { return (BObixAlarmDeviceExt)get("alarms"); }

  public Type getNetworkType() { return BObixNetwork.TYPE; }
  public BObixNetwork getObixNetwork() { return (BObixNetwork)getNetwork(); }
  public Log getLog() { return log; }

  public enum State { idle, engaged; public boolean isEngaged() { return this == engaged; } }
  public State getState() { return state; }

  /** Null until the lobby was read; then whether the server's about names this vendor. */
  public Boolean isTridiumServer() { return tridium; }

  public synchronized ObixSession getSession()
  {
    if (session == null || !session.getLobbyUri().get().equals(getLobby())) session = new ObixSession(new Uri(getLobby()));
    return session;
  }

  public void doPing()
  {
    try
    {
      Obj lob = getSession().read(new Uri(getLobby()));
      Obj about = lob.get("about");
      if (about != null && about.getHref() != null)
      {
        Obj vendor = getSession().read(lob.getHref().resolve(about.getHref())).get("vendorName");
        tridium = vendor != null && vendor.getStr() != null && vendor.getStr().equalsIgnoreCase("tridium");
      }
      else tridium = Boolean.FALSE;
      pingOk();
    }
    catch (Exception e) { pingFail(e.toString()); }
  }

  public void pingOk()
  {
    super.pingOk();
    if (state == State.engaged) return;
    state = State.engaged;
    for (String ext : new String[] { "points", "alarms" })
    {
      Object x = get(ext);
      if (x instanceof BObixPointDeviceExt) ((BObixPointDeviceExt)x).attach();
      else if (x instanceof BObixAlarmDeviceExt) ((BObixAlarmDeviceExt)x).attach();
    }
  }

  public void pingFail(String cause)
  {
    super.pingFail(cause);
    state = State.idle;
  }

  /** The uri relative to the server's root. */
  public Uri getRelativeUri(Uri uri)
  {
    if (uri == null) return null;
    Uri full = getFullRelativeUri(null, uri);
    String s = full.get();
    try
    {
      java.net.URI u = new java.net.URI(s);
      if (u.getScheme() != null && u.getScheme().startsWith("http")) return new Uri(u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery()));
    }
    catch (Exception e) { }
    return full;
  }

  protected Uri getFullRelativeUri(Obj obj, Uri uri) { return uri; }

  public Obj obixRead(Uri uri) throws Exception { return getSession().read(uri); }
  public Obj obixInvoke(Uri uri, Obj in) throws Exception { return getSession().invoke(uri, in); }
  public BatchIn makeBatch() throws Exception { return getSession().makeBatch(); }
  public SessionWatch makeWatch(String name, long pollMillis, WatchListener l) throws Exception { return getSession().makeWatch(name, pollMillis, l); }

  /** The true/false texts of an obix:Range. */
  public BFacets makeBoolRange(Uri uri) throws Exception
  {
    Obj r = obixRead(uri);
    Obj t = r.get("true"), f = r.get("false");
    return BFacets.make(BFacets.make("trueText", BString.make(t == null ? "true" : t.toDisplayString())),
      BFacets.make("falseText", BString.make(f == null ? "false" : f.toDisplayString())));
  }

  /** The tags of an obix:Range, in order. */
  public BEnumRange makeEnumRange(Uri uri) throws Exception
  {
    ArrayList<String> tags = new ArrayList<>();
    for (Obj k : obixRead(uri).list()) if (k.getName() != null) tags.add(k.getName());
    return BEnumRange.make(tags.toArray(new String[0]));
  }

  /** The unit named by an obix:Unit. */
  public BUnit makeUnits(Uri uri) throws Exception
  {
    Obj u = obixRead(uri);
    Obj sym = u.get("symbol");
    return sym == null ? BUnit.getUnit(u.getName() == null ? "null" : u.getName()) : BUnit.make(u.getDisplay() == null ? sym.getStr() : u.getDisplay(), sym.getStr());
  }

  public BFacets makeFacets(BFacets base, Obj proto) { return base; }

  /** A status value of the object's kind and value. */
  public BStatusValue makeStatusValue(Obj obj, BFacets facets)
  {
    String v = obj instanceof Val ? ((Val)obj).encodeVal() : obj.toDisplayString();
    if (obj.isBool()) return new BStatusBoolean("true".equals(v));
    if (obj.isReal() || obj.isInt()) return new BStatusNumeric(Double.parseDouble(v));
    if (obj.isEnum())
    {
      BEnumRange r = facets == null ? null : (BEnumRange)facets.get("range");
      BStatusEnum e = new BStatusEnum();
      e.setValue(r == null ? BDynamicEnum.make(0) : r.get(v));
      return e;
    }
    return new BStatusString(v);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObixClient.class);

  private final Log log = Log.getLog("obix");
  private volatile State state = State.idle;
  private volatile Boolean tridium;
  private ObixSession session;
}
