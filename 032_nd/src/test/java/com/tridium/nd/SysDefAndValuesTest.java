/*
 * Tests the route search and update checks of a provider session through a stub subclass backed by
 * a fixed supervisor table. It also checks the encode/decode round trip of the simple map and its
 * rejection of mismatched entries.
 */
package com.tridium.nd;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.nd.sysdef.BProviderStation;
import com.tridium.nd.sysdef.BResolveBits;
import com.tridium.nd.sysdef.BSysDefProvider;
import com.tridium.nd.sysdef.ProviderSession;
import com.tridium.nd.sysdef.SysDefException;
import com.tridium.nd.util.BSimpleMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.naming.BOrd;
import javax.baja.nd.BINiagaraStation;
import javax.baja.nd.BStationRole;
import javax.baja.nre.util.Array;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import org.junit.jupiter.api.Test;

/** The routes and checks of a system definition session, and the simple map value. */
class SysDefAndValuesTest
{
  /** A session over a fixed table of supervisors. */
  static final class Session extends ProviderSession
  {
    Session(Map<String, String[]> supervisors) { super(new BSysDefProvider()); this.supervisors = supervisors; }
    public boolean isOpen() { return open; }
    public Array getServices(BINiagaraStation s) { return new Array(String.class); }
    public void doClose() { open = false; }
    /**
     * Only names in the table give a station, so an unknown name such as "nowhere" gives no
     * routes.
     */
    public BProviderStation doGetStation(String name) { return supervisors.containsKey(name) ? new BProviderStation(name) : null; }
    protected String[] doGetRoleRefs(BINiagaraStation s, BStationRole role)
    {
      // Only the supervisor role reads the table; any other role gets no references.
      return role == BStationRole.supervisor ? supervisors.get(s.getStationName()) : new String[0];
    }
    protected void doInsert(BProviderStation s) {}
    /**
     * Echoes the requested bits, so the result seen by update is whatever passed the session's own
     * checks.
     */
    protected BResolveBits doUpdate(BProviderStation s, BResolveBits bits, boolean commit) { return bits; }
    protected boolean doDelete(String name) { return true; }
    final Map<String, String[]> supervisors;
    boolean open = true;
  }

  @Test
  void routesRunUpTheSupervisorsShortestFirst()
  {
    Map<String, String[]> sup = new HashMap<>();
    sup.put("top", new String[0]);
    sup.put("mid", new String[] { "top" });
    sup.put("leaf", new String[] { "mid", "top" });
    Session s = new Session(sup);
    // leaf lists mid and top as supervisors, so two routes come back: the direct [top, leaf] of
    // length two first, then [top, mid, leaf].
    String[][] routes = s.getRoutes("top", "leaf");
    assertEquals(2, routes.length);
    assertArrayEquals(new String[] { "top", "leaf" }, routes[0]);
    assertArrayEquals(new String[] { "top", "mid", "leaf" }, routes[1]);
    assertEquals(0, s.getRoutes("top", "nowhere").length);
  }

  @Test
  void updateTakesWholeStationBitsOnlyAndAClosedSessionRefuses()
  {
    Session s = new Session(new HashMap<>());
    BProviderStation st = new BProviderStation("x");
    assertEquals(BResolveBits.STATION, s.update(st, BResolveBits.STATION));
    assertEquals(BResolveBits.NETWORK, s.update(st, BResolveBits.NETWORK));
    // HOST alone (bit 1) is only part of STATION (7), and update refuses it.
    assertThrows(SysDefException.class, () -> s.update(st, BResolveBits.make(BResolveBits.HOST)));
    s.close();
    // close runs doClose, which clears open, so calls after it fail.
    assertThrows(SysDefException.class, () -> s.getStation("x"));
  }

  @Test
  void simpleMapEncodesAndChanges() throws Exception
  {
    Map<BOrd, BOrd> m = new LinkedHashMap<>();
    m.put(BOrd.make("file:^px/a;b.px"), BOrd.make("file:^remote/a.px"));
    m.put(BOrd.make("file:^px/c.px"), BOrd.make("file:^remote/c.px"));
    BSimpleMap map = BSimpleMap.make(m);
    BSimpleMap back = (BSimpleMap)BSimpleMap.DEFAULT.decodeFromString(map.encodeToString());
    assertEquals(map, back);
    // The key's semicolon must survive the round trip, since the decoded map must still find its
    // value.
    assertEquals(BOrd.make("file:^remote/a.px"), back.get(BOrd.make("file:^px/a;b.px")));
    assertEquals(1, BSimpleMap.remove(map, BOrd.make("file:^px/c.px")).size());
    assertEquals(BSimpleMap.DEFAULT, BSimpleMap.DEFAULT.decodeFromString(""));
    // Combining a map holding a String-to-Integer entry with an ord map must throw.
    assertThrows(RuntimeException.class, () -> BSimpleMap.make(BSimpleMap.make(map, BString.make("k"), BInteger.make(1)), map));
  }
}
