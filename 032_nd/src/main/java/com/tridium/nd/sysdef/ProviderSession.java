/*
 * Abstract base for a session against a system-definition provider. Its public final methods check
 * that the session is open, delegate to abstract do-methods that subclasses implement, and notify
 * the provider with insert, update or delete events after the storage work. Station lookups feed
 * the role-reference queries, which in turn drive subordinate and supervisor resolution and the
 * supervisor-chain route search. read fills in whichever parts of a station's resolve bits are
 * still missing, and persist chooses between insert and update by whether the station already
 * exists. Context queries fall back to system defaults when no base context was given.
 */
package com.tridium.nd.sysdef;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.nd.BNiagaraStation;

import java.util.Comparator;

import javax.baja.naming.BHost;
import javax.baja.naming.BLocalHost;
import javax.baja.nd.BINiagaraStation;
import javax.baja.nd.BStationRole;
import javax.baja.nd.SysDefSession;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.SortUtil;
import javax.baja.security.BICredentials;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.util.BNameList;

public abstract class ProviderSession implements SysDefSession {
    /**
     * Facet key under which the base context may carry a display name for the session.
     */
    public static final String SESSION_NAME = "sessionName_";
    private final Context base;
    private final BSysDefProvider provider;
    /**
     * Time the session object was built; it stays fixed for the session's lifetime.
     */
    private final BAbsTime creation;
    
    public ProviderSession(BSysDefProvider provider) {
        this(provider, null);
    }
    
    public ProviderSession(BSysDefProvider provider, Context base) {
        this.base = base;
        this.provider = provider;
        this.creation = BAbsTime.now();
    }
    
    /**
     * Reads the name from the base context's facets; with no base, or no such facet, the result is
     * "<anonymous>".
     */
    public final String getSessionName() {
        return getFacets().gets(SESSION_NAME, "<anonymous>");
    }
    
    public final BAbsTime getCreation() {
        return this.creation;
    }

    /**
     * Guard run first by the public station operations, so a closed session fails with a
     * SysDefException instead of reaching the subclass.
     */
    protected void checkClosed() throws SysDefException {
        if (!this.isOpen()) {
            throw new SysDefException("SysDefSession is closed.");
        }
    }
    
    /**
     * Names that do not resolve to a station are dropped, so the result can be shorter than the
     * input, or empty.
     */
    private BINiagaraStation[] resolveStations(String[] stationNames) {
        Array batch = new Array(BINiagaraStation.class);
        BINiagaraStation s;
        for (int i = 0; i < stationNames.length; i++) {
            s = this.getStation(stationNames[i]);
            if (s != null) {
                batch.add(s);
            }
        }
        return (BINiagaraStation[])batch.trim();
    }
    
    /**
     * The provider is told first, then the subclass releases its resources; no open check is made
     * here, so closing twice repeats both steps.
     */
    public final void close() {
        this.provider.sessionClosed(this);
        this.doClose();
    }
    
    public abstract void doClose();
    
    /**
     * Looks up the entry named after the running station, so the result is null when the session
     * has no entry for it.
     */
    public BINiagaraStation getLocalStation() {
        return this.getStation(Sys.getStation().getStationName());
    }
    
    public final BINiagaraStation getStation(String stationName) {
        this.checkClosed();
        return this.doGetStation(stationName);
    }
    
    public abstract BProviderStation doGetStation(String stationName);
    
    public BINiagaraStation[] getSubordinates(BINiagaraStation station) {
        this.checkClosed();
        return this.resolveStations(this.getRoleRefs(station, BStationRole.subordinate));
    }

    
    public BINiagaraStation[] getSupervisors(BINiagaraStation station) {
        this.checkClosed();
        return this.resolveStations(this.getRoleRefs(station, BStationRole.supervisor));
    }
    
    /**
     * Host lookup order: a known BHost for the station's hostname, else the local host when that
     * hostname equals this machine's address, else the station's own IP host.
     */
    public BFoxSession getFoxSession(BINiagaraStation niagaraStation) {
        BProviderStation station = (BProviderStation)niagaraStation;
        Object host = BHost.getHost(station.getIpHost().getHostname());
        if (host == null) {
            //Check to see if the provider station is the local station.
            if (Sys.getLocalHost(null).getHostAddress().equals(station.getIpHost().getHostname())) {
                host = BLocalHost.INSTANCE;
            }
            else {
                host = station.getIpHost();
            }
        }
        int port = station.getFoxPort();
        boolean useFoxs = false;
        
        // A positive secure port wins over the plain Fox port and switches the session to the
        // secure protocol.
        if (station.getFoxsPort() > 0) {
            port = station.getFoxsPort();
            useFoxs = true;
        }
        BFoxSession result = BFoxSession.make(null, (BHost)host, port, useFoxs);
        // Credentials come from the matching station in the provider's Niagara network; any
        // failure there is printed and the session is returned without them.
        if (result.getCredentials() == null) {
            try {
                BNiagaraStation nStation = (BNiagaraStation)this.provider
                    .getNiagaraNetwork()
                    .getNiagaraStation(station.getStationName());
                BICredentials credentials = nStation.getClientConnection()
                    .getCredentials();
                result.setCredentials(credentials);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * A null start means the local station. An unknown start, a missing local station or an
     * unknown target yields an empty array rather than an exception.
     */
    public String[][] getRoutes(String startStation, String targetStation) {
        if (startStation == null) {
            BINiagaraStation local = this.getLocalStation();
            if (local == null) {
                return new String[0][0];
            }
            startStation = local.getStationName();
        }
        else if (this.getStation(startStation) == null) {
            return new String[0][0];
        }
        
        BINiagaraStation target = null;
        if ((target = this.getStation(targetStation)) == null) {
            return new String[0][0];
        }
        // The search walks upward from the target through supervisor refs, so the path begins with
        // the target.
        Array solutions = new Array(String[].class);
        Array path = new Array(String.class);
        path.push(targetStation);
        this.getRoutes(path, solutions, this.getRoleRefs(target, BStationRole.supervisor), startStation);
        String[][] result = (String[][])solutions.trim();
        // Shortest routes come first. For example, if target C is supervised by B, B is supervised
        // by start A, and C is also supervised directly by A, then [A, C] sorts before [A, B, C].
        SortUtil.sort(result, result, new Comparator(){
            public int compare(Object o1, Object o2) {
                int s1 = ((String[])o1).length;
                int s2 = ((String[])o2).length;
                return s1 - s2;
            }
        });
        return result;
    }
    
    /**
     * Depth-first search: each supervisor is pushed, recorded as a route when it equals the start,
     * and otherwise expanded through its own supervisors. It is then popped so the path is
     * restored for the next sibling. A station object built from the name alone is used to query
     * the next level of refs.
     */
    private void getRoutes(Array path, Array solutions, String[] supervisors, String start) {
        for (int i = 0; i < supervisors.length; ++i) {
            path.push(supervisors[i]);
            if (supervisors[i].equals(start)) {
                // At this point the path runs from target to start; it is stored reversed so each
                // route reads from start to target.
                solutions.add(path.reverse().trim());
            }
            else {
                BProviderStation supervisor = new BProviderStation(supervisors[i]);
                this.getRoutes(path, solutions, this.getRoleRefs(supervisor, BStationRole.supervisor), start);
            }
            path.pop();
        }
    }
    
    public final String[] getRoleRefs(BINiagaraStation station, BStationRole role) {
        this.checkClosed();
        return this.doGetRoleRefs(station, role);
    }
    
    protected abstract String[] doGetRoleRefs(BINiagaraStation station, BStationRole role);
    
    public final BProviderStation read(String stationName) {
        this.checkClosed();
        return this.doRead(stationName);
    }
    
    /**
     * Only the parts whose resolve bits are unset are fetched; a station already marked ALL, or a
     * null lookup, is returned as is. Bit 1 must already be set, otherwise an
     * IllegalStateException is thrown.
     */
    protected BProviderStation doRead(String stationName) {
        BProviderStation station = (BProviderStation)this.getStation(stationName);
        if (station == null || station.getResolved().equals(BResolveBits.ALL)) {
            return station;
        }
        if (!station.getResolved().getBit(1)) {
            throw new IllegalStateException("HOST should have been resolved.");
        }
        if (!station.getResolved().getBit(2)) {
            Array services = this.getServices(station);
            station.setServiceTypes(services);
        }
        // Subordinate and supervisor names are fetched together under the same bit test.
        if (!station.getResolved().isBits(4)) {
            station.setSubordinates(BNameList.make(this.getRoleRefs(station, BStationRole.subordinate)));
            station.setSupervisors(BNameList.make(this.getRoleRefs(station, BStationRole.supervisor)));
        }
        // Marks the station fully resolved so a later read returns it without fetching again.
        station.setResolved(BResolveBits.ALL);
        return station;
    }
    
    /**
     * SysDefExceptions pass through unchanged and other failures are wrapped; the insert event is
     * fired only after doInsert returns normally.
     */
    public final void insert(BProviderStation station) throws SysDefException {
        this.checkClosed();
        try {
            this.doInsert(station);
        }
        catch (SysDefException x) {
            throw x;
        }
        catch (Exception x) {
            throw new SysDefException("insert failed.", x);
        }
        this.provider.fireProviderEvent(BProviderEvent.makeInsert(station.getStationName()));
    }
    
    protected abstract void doInsert(BProviderStation station);
    
    public final BResolveBits update(BProviderStation station, BResolveBits toUpdate) throws SysDefException {
        return this.update(station, toUpdate, true);
    }

    
    /**
     * toUpdate is accepted only when it passes isBits(STATION) or has neither bit 1 nor bit 2 set;
     * anything else throws without calling doUpdate. The bits returned by doUpdate are both
     * published in the update event and returned to the caller.
     */
    public final BResolveBits update(BProviderStation station, BResolveBits toUpdate, boolean commit) throws SysDefException {
        this.checkClosed();
        BResolveBits bits = BResolveBits.NONE;
        if (toUpdate.isBits(BResolveBits.STATION) || !toUpdate.getBit(1) && !toUpdate.getBit(2)) {
            try {
                bits = this.doUpdate(station, toUpdate, commit);
            }
            catch (SysDefException x) {
                throw x;
            }
            catch (Exception x) {
                throw new SysDefException("update failed.", x);
            }
            this.provider.fireProviderEvent(BProviderEvent.makeUpdate(station.getStationName(), bits));
            return bits;
        }
        throw new SysDefException("toUpdate bits must be one of ALL, NONE, STATION, or NETWORK: " + toUpdate);
    }
    
    protected abstract BResolveBits doUpdate(BProviderStation station, BResolveBits toUpdate, boolean commit);
    
    public final boolean delete(BProviderStation station) {
        return this.delete(station.getStationName());
    }
    
    /**
     * Any exception from doDelete or the event is printed and false is returned; when doDelete
     * returns normally, the delete event follows whether it returned true or false.
     */
    public final boolean delete(String stationName) {
        this.checkClosed();
        boolean deleted = false;
        try {
            deleted = this.doDelete(stationName);
            this.provider.fireProviderEvent(BProviderEvent.makeDelete(stationName));
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return deleted;
    }
    
    protected abstract boolean doDelete(String stationName);
    
    public final BResolveBits persist(BProviderStation station) {
        return this.persist(station, true);
    }
    
    /**
     * A station not found by name is reported as ALL and is inserted only when commit is true; an
     * existing one is updated with all bits, passing commit through.
     */
    public BResolveBits persist(BProviderStation station, boolean commit) {
        this.checkClosed();
        if (this.getStation(station.getStationName()) == null) {
            if (commit) {
                this.insert(station);
            }
            return BResolveBits.ALL;
        }
        return this.update(station, BResolveBits.ALL, commit);
    }
    
    public Context getBase() {
        return this.base;
    }
    
    /**
     * These context methods delegate to the base context; without one they give null for the facet
     * and the user, DEFAULT facets, and the system language.
     */
    public BObject getFacet(String name) {
        return this.base == null ? null : this.base.getFacet(name);
    }
    
    public BFacets getFacets() {
        return this.base == null ? BFacets.DEFAULT : this.base.getFacets();
    }
    
    public String getLanguage() {
        return this.base == null ? Sys.getLanguage() : this.base.getLanguage();
    }
    
    public BUser getUser() {
        return this.base == null ? null : this.base.getUser();
    }


}
